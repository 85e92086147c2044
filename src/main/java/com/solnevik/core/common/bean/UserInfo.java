/*
 * A plain holder for one account. The example fills userAccount and password for regist and login,
 * while StatDurationService reads uid and token for its uploads; any field not set stays null.
 */
package com.solnevik.core.common.bean;

/**
 * An account as the game enters it (register, login) or as the SDK keeps it.
 */
public class UserInfo {
    private String userAccount;
    private String password;
    private String uid;
    private String token;

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
