/*
 * Each getter passes a fixed resource type to one lookup against the running app's package; for
 * example, getLayout(ctx, "x") asks for the layout named x.
 */
package com.solnevik.core.res;

import android.content.Context;

/**
 * Resource ids by name, so the SDK's resources resolve inside the game's package.
 */
public class UIManager {
    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getID(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getString(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Resources.getIdentifier answers 0 when no such resource exists, so callers must check
        // for 0 before using the id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
