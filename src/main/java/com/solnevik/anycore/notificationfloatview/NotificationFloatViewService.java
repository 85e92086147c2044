/*
 * Shows a floating notification view through a bound service, built from seven string fields.
 * bindService stores the caller's context in a static field, puts the fields into the bind intent
 * as extras and binds with auto-create. onBind reads the extras back, builds the
 * NotificationFloatView with the stored context cast to Activity, and returns a binder whose
 * constructor loads the fields into that view. A client then calls show() on the binder, and
 * onDestroy tears the view down through destroyFloat.
 */
package com.solnevik.anycore.notificationfloatview;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class NotificationFloatViewService extends Service {
    private NotificationFloatView mFloatView;
    /**
     * Static so that bindService can set it before the system calls onBind; it must hold an
     * Activity, or the cast in onBind throws ClassCastException.
     */
    private static Context mContext;
    public NotificationFloatViewService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        String type=intent.getStringExtra("type");
        // The view has to exist before the binder is built, because the binder's constructor calls
        // setFloatInfo, which does nothing while mFloatView is null.
        mFloatView = new NotificationFloatView(this,
                (Activity) mContext,type);
		String open=intent.getStringExtra("open");
		String open_value=intent.getStringExtra("open_value");
		String picture=intent.getStringExtra("picture");
		String title=intent.getStringExtra("title");
		String content=intent.getStringExtra("content");
		String noti_id=intent.getStringExtra("noti_id");
        return new FloatViewServiceBinder(type,open,open_value,title,content,picture,noti_id);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void setFloatInfo(String type,String open,String open_value,String title,String content,String picture,String noti_id) {
        if (mFloatView != null) {
            mFloatView.setFloatInfo(type, open, open_value, title,content, picture, noti_id);
        }
    }

    public void showFloat() {
        if (mFloatView != null) {
            mFloatView.show();
        }
    }

    public void destroyFloat() {
        if (mFloatView != null) {
            mFloatView.destroy();
            Log.e("======","destroyFloat()");
        }
		// Cleared in every case, so later setFloatInfo or showFloat calls become no-ops until
		// onBind builds a new view.
		mFloatView=null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyFloat();
    }

    public class FloatViewServiceBinder extends Binder {
        FloatViewServiceBinder(String type,String open,String open_value,String title,String content,String picture,String noti_id) {
            setFloatInfo(type, open, open_value,title,content, picture, noti_id);
        }

        public NotificationFloatViewService getService() {
            return NotificationFloatViewService.this;
        }

        public void show() {
            showFloat();
        }
    }

    /**
     * Each extra key here must match the one onBind reads; a mismatched key reaches the view as
     * null.
     */
    public static void bindService(Context context, ServiceConnection conn,String type,String open,String open_value,String title,String content,String picture,String noti_id) {
        mContext = context;
        Intent bindIntent = new Intent(context,
                NotificationFloatViewService.class);
		bindIntent.putExtra("type",type);
		bindIntent.putExtra("open",open);
		bindIntent.putExtra("open_value",open_value);
		bindIntent.putExtra("title",title);
		bindIntent.putExtra("content",content);
		bindIntent.putExtra("picture", picture);
		bindIntent.putExtra("noti_id", noti_id);
        context.bindService(bindIntent, conn, Context.BIND_AUTO_CREATE);
    }
}
