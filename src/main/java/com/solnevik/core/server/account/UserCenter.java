package com.solnevik.core.server.account;

import org.json.JSONObject;

/**
 * The server's account details for a token; rm is the server's report mark for the account.
 */
public class UserCenter {
    private final String uid;
    private final String account;
    private final String phone;
    private final int rm;

    public UserCenter(JSONObject data) {
        uid = data.optString("uid");
        account = data.optString("account");
        phone = data.optString("phone");
        rm = data.optInt("rm");
    }

    public String getUid() {
        return uid;
    }

    public String getAccount() {
        return account;
    }

    public String getPhone() {
        return phone;
    }

    public int getRm() {
        return rm;
    }
}
