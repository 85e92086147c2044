/*
 * The game drives the SDK through these calls: set the logout callback, init, then login, register
 * or fast login, report the logged-in user with onLoginRsp, and later pay, logout or exit. Results
 * come back through UnionCallBack or ExitCallBack.
 */
package com.solnevik.core.interfaces;

import android.content.Context;

import com.solnevik.core.common.bean.PayInfo;
import com.solnevik.core.common.bean.UnionUserInfo;
import com.solnevik.core.common.bean.UserInfo;
import com.solnevik.core.server.account.UserCenter;
import com.solnevik.core.server.login.FastLoginResponse;
import com.solnevik.core.server.login.LoginResponse;

import org.json.JSONObject;

/**
 * The calls a game makes on the SDK.
 */
public interface IUnionSdk {
    /**
     * Has to come before init; init without it answers onFailure instead of starting.
     */
    void setLogoutCallBack(UnionCallBack callBack);

    void init(Context context, UnionCallBack<JSONObject> callBack);

    void login(Context activity, UserInfo userInfo, UnionCallBack<LoginResponse> callBack);

    void fastLogin(Context activity, UnionCallBack<FastLoginResponse> callBack);

    void regist(UserInfo userInfo, UnionCallBack callBack);

    void getUserInfo(String token, UnionCallBack<UserCenter> callBack, Context context);

    void onLoginRsp(Context context, UnionUserInfo unionUserInfo);

    void onCheckBindPhone(String token, String uid, UnionCallBack unionCallBack, Context context);

    boolean isInited();

    /**
     * The callbacks are optional varargs; when the isWebH5App flag is set, the one passed here
     * gets the answer instead of the logout callback.
     */
    void logout(Context context, UnionCallBack... callBack);

    void pay(Context context, PayInfo payInfo, UnionCallBack callBack);

    void exit(Context context, ExitCallBack exitCallBack);

    void showOrHideFloatWindow(boolean showOrHide);
}
