/*
 * Ties an Activity to StatDurationService to track online duration. The constructor stores the
 * activity in a static field, registers a receiver for "action.updateStatDuration" and posts the
 * service bind to the UI thread. The shared static connection then saves the binder in
 * serviceBinder. Each control method forwards to that binder and does nothing while it is still
 * null. release unregisters the receiver and unbinds, and startStatDuration registers the receiver
 * again if needed. All of this state is static, so every instance shares one activity, one
 * receiver and one binder.
 */
package com.solnevik.anycore.stat_duration;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.solnevik.core.common.bean.UserInfo;

import java.util.List;

public class StatDurationManager {
	public static  Activity mContext;
	public static  UpdateStatDialogBroadcastReceiver statBroadcastReceiver;
	public static  StatDurationService.ServiceBinder serviceBinder;
	/**
	 * Prevents unregisterReceiver from being called for a receiver that is not registered, which
	 * Android rejects with IllegalArgumentException.
	 */
	private static boolean receiverRegistered;

	public StatDurationManager(Activity context) {
		super();
		mContext = context;
		registerReceiverAndBindService();
	}
	IntentFilter filter;
	/**
	 * 注册时长更新广播并绑定统计服务
	 */
	private void registerReceiverAndBindService() {
		filter = new IntentFilter();
		filter.addAction("action.updateStatDuration");
		statBroadcastReceiver = new UpdateStatDialogBroadcastReceiver();
		mContext.registerReceiver(statBroadcastReceiver, filter);
		receiverRegistered = true;
		// The bind runs later on the UI thread, so serviceBinder is still null when the
		// constructor returns, and calls made before onServiceConnected are dropped.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				StatDurationService.bindService(mContext, mServiceConnection);
			}
		});
	}

	public void uploadOnlineTime(long onlineTime) {
		if (null!=serviceBinder) {
			serviceBinder.uploadOnlineTime(onlineTime);
		}
	}

	public  void release() {
		if (receiverRegistered) {
			mContext.unregisterReceiver(statBroadcastReceiver);
			receiverRegistered = false;
		}
		// Unbinding errors are only printed, so release never throws past this point.
		try {
			StatDurationService.unBindService();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startStatDuration(Activity activity,boolean isvisitorMode, boolean isHoliday, int interval, UserInfo user){
		Intent intent = new Intent();
		intent.setAction("action.updateStatDuration");
		List<ResolveInfo> resolveInfos = activity.getPackageManager().queryBroadcastReceivers(intent, 0);
		// The receiver is registered again with the filter from registerReceiverAndBindService after
		// release. The query lists only receivers declared in a manifest, so the flag tells whether
		// it still is.
		if (!receiverRegistered && (null==resolveInfos||resolveInfos.isEmpty()||resolveInfos.size()==0)){
			activity.registerReceiver(statBroadcastReceiver, filter);
			receiverRegistered = true;
		}
		// Any measurement already running is stopped first, so the new one starts with the new
		// interval and user.
		stop();

		try {
			if (null!=serviceBinder) {
				serviceBinder.startStatDuration(activity, isvisitorMode,  isHoliday,  interval,   user);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public  void stop() {
		try {
			if (null!=serviceBinder) {
				serviceBinder.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public  void restart() {
		try {
			if (null!=serviceBinder) {
				serviceBinder.restart();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The binder is cast to StatDurationService.ServiceBinder, so this connection only fits that
	 * service.
	 */
	public static final ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			serviceBinder = (StatDurationService.ServiceBinder) service;
		}
		public void onServiceDisconnected(ComponentName className) {
			// Unbinds on disconnect only if a binder was received before.
			try {
				if (null!=serviceBinder) {
					StatDurationService.unBindService();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
