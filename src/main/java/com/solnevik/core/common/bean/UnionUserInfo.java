/*
 * A Serializable holder for the logged-in user, so LogicAction.pay can pass it to PayActivity in
 * the intent. The example fills it from the login answer's token, uid and account before calling
 * onLoginRsp.
 */
package com.solnevik.core.common.bean;

import java.io.Serializable;

/**
 * The logged-in user that the game reports with onLoginRsp.
 */
public class UnionUserInfo implements Serializable {
    private String access_token;
    private String union_user_account;
    private String union_user_id;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getUnion_user_account() {
        return union_user_account;
    }

    public void setUnion_user_account(String union_user_account) {
        this.union_user_account = union_user_account;
    }

    public String getUnion_user_id() {
        return union_user_id;
    }

    public void setUnion_user_id(String union_user_id) {
        this.union_user_id = union_user_id;
    }
}
