/*
 * Per-account values live in the "solnevik_sdk" preferences under keys formed as the account plus
 * a suffix; for example, account "bob" keeps its charge under "bob_tt_charge". The server methods
 * wrap ServerClient.post and adapt its JSON data to what each caller expects.
 */
package com.solnevik.core.server.account;

import android.content.Context;

import com.solnevik.core.interfaces.UnionCallBack;
import com.solnevik.core.server.ServerClient;
import com.solnevik.core.utils.PreferenceUtil;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Per-account values kept on this device (charge, register date, whether the purchase was
 * reported) and the account queries and channel reports sent to the server.
 */
public class AccountManager {

    /**
     * Answers 0 for an account with no stored charge.
     */
    public int getTTCharge(Context context, String account) {
        return PreferenceUtil.getInt(context, account + "_tt_charge");
    }

    public void setTTCharge(Context context, String account, int charge) {
        PreferenceUtil.putInt(context, account + "_tt_charge", charge);
    }

    public void setRegisterTime(Context context, String account) {
        PreferenceUtil.putString(context, account + "_register_time", today());
    }

    /**
     * Both sides are the device's local date as yyyy-MM-dd. A register date saved on an earlier
     * day gives false, and so does an account with none, which reads back as "".
     */
    public boolean findRegisterTimeIsToday(Context context, String account) {
        return today().equals(PreferenceUtil.getString(context, account + "_register_time"));
    }

    public boolean findRegisterBefore(Context context, String account) {
        return PreferenceUtil.getBoolean(context, account + "_register_before");
    }

    public void setRegisterBefore(Context context, String account) {
        PreferenceUtil.putBoolean(context, account + "_register_before", true);
    }

    private static String today() {
        // Locale.US keeps the digits ASCII, so stored and fresh strings compare equal whatever the
        // device locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public void getUserInfo(String token, final UnionCallBack<UserCenter> callBack, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        ServerClient.post("user_info", params, new UnionCallBack<JSONObject>() {
            @Override
            public String onSuccess(JSONObject data) {
                // The server's data object is parsed into UserCenter; missing fields come out as
                // empty strings or 0.
                return callBack.onSuccess(new UserCenter(data));
            }

            @Override
            public void onFailure(String errorMsg) {
                callBack.onFailure(errorMsg);
            }
        });
    }

    /**
     * Answers the order's status as JSON text: completed, completed_at and is_first.
     */
    public void getOrderStatus(String orderNo, final UnionCallBack callBack, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("order_no", orderNo);
        ServerClient.post("order_status", params, new UnionCallBack<JSONObject>() {
            @Override
            public String onSuccess(JSONObject data) {
                // The callback is untyped, so the status reaches the caller as JSON text, not as a
                // JSONObject.
                return callBack.onSuccess(data.toString());
            }

            @Override
            public void onFailure(String errorMsg) {
                callBack.onFailure(errorMsg);
            }
        });
    }

    /**
     * Logs a channel event on the server: type 2 active, 3 register, 4 login, 5 purchase.
     */
    public void channelUploadLog(String aid, int type, String uid, String amount, UnionCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("type", String.valueOf(type));
        params.put("uid", uid);
        params.put("amount", amount);
        // callBack goes to ServerClient unwrapped, so it receives the data JSONObject; a null uid
        // or amount is sent as an empty value.
        ServerClient.post("channel_log", params, callBack);
    }
}
