/*
 * Methods only append text to calls instead of the real SDK's reporting; the list never clears
 * itself.
 */
package com.baidu.mobads.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu channel SDK (not served by any registry): records what it was told.
 */
public class BaiduAction {
    public static final List<String> calls = new ArrayList<>();

    public static void init(Context context, long appId, String secretKey) {
        calls.add("init " + appId + " " + secretKey);
    }

    public static void setActivateInterval(Context context, int days) {
        calls.add("interval " + days);
    }

    public static void setPrintLog(boolean print) {
        calls.add("printLog " + print);
    }

    public static void setPrivacyStatus(int status) {
        calls.add("privacy " + status);
    }

    public static void logAction(String action, JSONObject data) {
        calls.add(action + " " + data);
    }
}
