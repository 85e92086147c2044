/*
 * Holds token, uid and account from the server's data object; optString turns a missing key into
 * an empty string, never null.
 */
package com.solnevik.core.server.login;

import org.json.JSONObject;

/**
 * The server's answer to register and login.
 */
public class LoginResponse {
    private final String token;
    private final String uid;
    private final String account;

    public LoginResponse(JSONObject data) {
        token = data.optString("token");
        uid = data.optString("uid");
        account = data.optString("account");
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getAccount() {
        return account;
    }
}
