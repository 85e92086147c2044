package com.solnevik.core.server.login;

import org.json.JSONObject;

/**
 * The server's answer to fast login: an account it made, with its password.
 */
public class FastLoginResponse extends LoginResponse {
    private final String password;

    public FastLoginResponse(JSONObject data) {
        super(data);
        password = data.optString("password");
    }

    public String getPassword() {
        return password;
    }
}
