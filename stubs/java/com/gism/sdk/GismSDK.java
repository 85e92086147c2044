package com.gism.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the UC channel SDK (not served by any registry): records what it was told.
 */
public class GismSDK {
    public static final List<String> calls = new ArrayList<>();

    public static void onLaunchApp() {
        calls.add("launch");
    }

    public static void onExitApp() {
        calls.add("exit");
    }

    public static void onEvent(Object event) {
        calls.add(event.toString());
    }
}
