package com.solnevik.core.usercenter;

import com.solnevik.core.common.bean.UnionUserInfo;

/**
 * Holds the user that the game reported with onLoginRsp; logout clears it.
 */
public class UserManager {
    private static UserManager sInstance;
    private UnionUserInfo mUserInfo;

    public static UserManager getInstance() {
        if (sInstance == null) {
            sInstance = new UserManager();
        }
        return sInstance;
    }

    public void setUserInfo(UnionUserInfo userInfo) {
        mUserInfo = userInfo;
    }
}
