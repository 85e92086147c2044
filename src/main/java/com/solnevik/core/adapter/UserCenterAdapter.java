/*
 * Keeps one float view per adapter. showFloatWindow builds it on first use and adds it over the
 * activity's content, centered on the start edge, and later calls only make it visible again.
 * hideFloatWindow hides it but keeps it attached, and release detaches it so the next show builds
 * a new one.
 */
package com.solnevik.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnevik.core.common.bean.UnionUserInfo;
import com.solnevik.core.res.UIManager;
import com.solnevik.core.utils.LogUtil;

/**
 * The user-center float window: a small view over the game's content, shown while a user is
 * logged in.
 */
public class UserCenterAdapter {
    /**
     * showFloatWindow casts this to Activity, so it must be one for the float window to be shown.
     */
    private final Context mContext;
    private UnionUserInfo mUserInfo;
    private TextView mFloatView;

    public UserCenterAdapter(Context context) {
        mContext = context;
    }

    public void setUserInfo(UnionUserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public void showFloatWindow() {
        if (mFloatView == null) {
            Activity activity = (Activity) mContext;
            // 48 dp in pixels, truncated: density 2.0 gives 96 and density 1.5 gives 72.
            int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
            mFloatView = new TextView(activity);
            mFloatView.setText(UIManager.getString(activity, "by_float_user_center"));
            mFloatView.setTextColor(Color.WHITE);
            mFloatView.setGravity(Gravity.CENTER);
            mFloatView.setBackgroundResource(UIManager.getDrawable(activity, "by_float_window"));
            activity.addContentView(mFloatView, new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
        }
        mFloatView.setVisibility(View.VISIBLE);
    }

    public void hideFloatWindow() {
        if (mFloatView != null) {
            mFloatView.setVisibility(View.GONE);
        }
    }

    /**
     * After release, hideFloatWindow does nothing until showFloatWindow builds the view again.
     */
    public void release() {
        if (mFloatView != null) {
            ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
            mFloatView = null;
        }
    }

    /**
     * Only logs the request and result codes.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("UserCenterAdapter onActivityResult requestCode = " + requestCode + ",resultCode = " + resultCode);
    }
}
