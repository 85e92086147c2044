package com.solnevik.ui.base;

import android.app.Activity;

/**
 * The SDK's screens: each reads its intent, builds its views and sets its listeners.
 */
public abstract class BaseActivity extends Activity {
	protected abstract void initVariable();

	protected abstract void initView();

	protected abstract void initListener();
}
