package com.bun.miitmdid.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device-id library (not served by any registry): records what it was told.
 */
public class JLibrary {
    public static final List<String> calls = new ArrayList<>();

    public static void InitEntry(Context context) {
        calls.add("InitEntry " + context.getPackageName());
    }
}
