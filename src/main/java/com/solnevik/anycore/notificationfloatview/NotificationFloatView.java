/*
 * Builds a dark banner of title and content text in code and lays it over the activity's content
 * at the top. setFloatInfo fills the texts and the link, show attaches the banner, and a tap on it
 * opens the link, if there is one, and detaches it through destroy.
 */
package com.solnevik.anycore.notificationfloatview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A notification shown at the top of the activity: its title and content; a tap opens
 * open_value and closes it.
 */
public class NotificationFloatView {
    private final Activity mActivity;
    private final LinearLayout mView;
    private final TextView mTitle;
    private final TextView mContent;
    /**
     * Read only when the banner is tapped, so the last value given to setFloatInfo is the one that
     * opens.
     */
    private String mOpenValue;

    public NotificationFloatView(Context context, Activity activity, String type) {
        mActivity = activity;
        mView = new LinearLayout(activity);
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));
        // Padding is given in pixels and is not scaled by screen density.
        mView.setPadding(24, 16, 24, 16);
        mTitle = new TextView(activity);
        mTitle.setTextColor(Color.WHITE);
        mContent = new TextView(activity);
        mContent.setTextColor(Color.rgb(0xEC, 0xEF, 0xF1));
        mView.addView(mTitle);
        mView.addView(mContent);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mOpenValue)) {
                    // The link opens as an ACTION_VIEW intent on the parsed URI; an empty or null
                    // value opens nothing but still closes the banner.
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mOpenValue)));
                }
                destroy();
            }
        });
    }

    public void setFloatInfo(String type, String open, String open_value, String title, String content, String picture, String noti_id) {
        mOpenValue = open_value;
        mTitle.setText(title);
        mContent.setText(content);
    }

    public void show() {
        // The parent check keeps a second show from adding the same view again, which Android
        // rejects for a view that already has a parent.
        if (mView.getParent() == null) {
            mActivity.addContentView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
    }

    public void destroy() {
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }
}
