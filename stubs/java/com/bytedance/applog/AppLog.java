package com.bytedance.applog;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the channel SDK's AppLog (not served by any registry): records what it was told.
 */
public class AppLog {
    public static final List<String> calls = new ArrayList<>();

    public static void setUserUniqueID(String id) {
        calls.add("setUserUniqueID " + id);
    }
}
