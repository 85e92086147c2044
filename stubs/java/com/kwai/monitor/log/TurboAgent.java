package com.kwai.monitor.log;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the KS channel SDK (not served by any registry): records what it was told.
 */
public class TurboAgent {
    public static final List<String> calls = new ArrayList<>();

    public static void onAppActive() {
        calls.add("active");
    }

    public static void onRegister() {
        calls.add("register");
    }

    public static void onPay(double amount) {
        calls.add("pay " + amount);
    }

    public static void onPageResume(Activity activity) {
        calls.add("resume " + activity.getClass().getSimpleName());
    }

    public static void onPagePause(Activity activity) {
        calls.add("pause " + activity.getClass().getSimpleName());
    }
}
