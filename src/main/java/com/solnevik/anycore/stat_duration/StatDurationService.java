/*
 * A bound service that reports play time at a fixed interval. Callers bind through the static
 * bindService, then call startStatDuration on the ServiceBinder they receive. Its runnable posts
 * itself on the main looper, so after each interval it uploads that interval and schedules the
 * next. Each server answer's tip is broadcast, a failure is only logged and the counting goes on,
 * and onDestroy stops the counting when the service is destroyed.
 */
package com.solnevik.anycore.stat_duration;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.solnevik.core.common.bean.UserInfo;
import com.solnevik.core.interfaces.UnionCallBack;
import com.solnevik.core.server.ServerClient;
import com.solnevik.core.utils.LogUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the player's online time: every interval seconds it uploads that interval to the server
 * and broadcasts the server's tip as "action.updateStatDuration" with extra "message".
 */
public class StatDurationService extends Service {
    /**
     * The static context and connection let unBindService undo the bind without arguments; only
     * one pair is kept, so a second bindService replaces the first.
     */
    private static Context sContext;
    private static ServiceConnection sConnection;
    private final ServiceBinder mBinder = new ServiceBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void bindService(Context context, ServiceConnection conn) {
        sContext = context;
        sConnection = conn;
        context.bindService(new Intent(context, StatDurationService.class), conn, Context.BIND_AUTO_CREATE);
    }

    public static void unBindService() {
        if (sContext != null) {
            sContext.unbindService(sConnection);
            // Clearing the context makes a repeated unBindService do nothing.
            sContext = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mBinder.stop();
        super.onDestroy();
    }

    public class ServiceBinder extends Binder {
        private UserInfo mUser;
        private boolean mVisitorMode;
        private boolean mHoliday;
        private int mInterval;
        /**
         * Runs on the main thread and reposts itself after each upload, giving one upload per
         * interval: with interval 60 it uploads 60, then waits 60 * 1000L = 60000 ms.
         */
        private final Runnable mCount = new Runnable() {
            @Override
            public void run() {
                uploadOnlineTime(mInterval);
                mHandler.postDelayed(this, mInterval * 1000L);
            }
        };

        public void startStatDuration(Activity activity, boolean isVisitorMode, boolean isHoliday, int interval, UserInfo user) {
            mUser = user;
            mVisitorMode = isVisitorMode;
            mHoliday = isHoliday;
            mInterval = interval;
            restart();
        }

        public void stop() {
            mHandler.removeCallbacks(mCount);
        }

        public void restart() {
            // Removing any pending run first keeps a single chain, so starting twice does not
            // double the uploads. With no user nothing is posted, and the first upload comes one
            // interval after the start.
            stop();
            if (mUser != null) {
                mHandler.postDelayed(mCount, mInterval * 1000L);
            }
        }

        public void uploadOnlineTime(long onlineTime) {
            if (mUser == null) {
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("uid", mUser.getUid());
            params.put("token", mUser.getToken());
            params.put("duration", String.valueOf(onlineTime));
            params.put("visitor", mVisitorMode ? "1" : "0");
            params.put("holiday", mHoliday ? "1" : "0");
            ServerClient.post("online_time", params, new UnionCallBack<JSONObject>() {
                @Override
                public String onSuccess(JSONObject data) {
                    // optString gives an empty string when the answer has no tip, so the broadcast
                    // always carries a message extra.
                    sendBroadcast(new Intent("action.updateStatDuration").putExtra("message", data.optString("tip")));
                    return null;
                }

                @Override
                public void onFailure(String errorMsg) {
                    LogUtil.e("StatDurationService upload fail," + errorMsg);
                }
            });
        }
    }
}
