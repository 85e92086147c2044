package com.solnevik.core.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The game's Activity hands its lifecycle to the SDK through these calls.
 */
public interface IActivityLifecycle {
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
