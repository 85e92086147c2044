package com.bytedance.applog;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the channel SDK's game event reporter (not served by any registry): records what
 * it was told.
 */
public class GameReportHelper {
    public static final List<String> calls = new ArrayList<>();

    public static void onEventRegister(String method, boolean success) {
        calls.add("register " + method + " " + success);
    }

    public static void onEventLogin(String method, boolean success) {
        calls.add("login " + method + " " + success);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        calls.add("purchase " + type + " " + name + " " + id + " " + num + " " + channel + " " + currency + " " + success + " " + amount);
    }
}
