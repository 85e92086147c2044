package com.qq.gdt.action;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the GDT channel SDK (not served by any registry): records what it was told.
 */
public class GDTAction {
    public static final List<String> calls = new ArrayList<>();

    public static void logAction(String action, JSONObject params) {
        calls.add(action + " " + params);
    }
}
