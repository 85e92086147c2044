/*
 * Sends events to Baidu's action-tracking SDK, but only when the configured name list from SdkInfo
 * contains the substring "BD". init needs both the name list and the app id to be non-empty, and
 * so does uploadLog. setBdPrivacyStatus checks only the name list.
 */
package com.solnevik.anycore.otherchannel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobads.action.BaiduAction;
import com.solnevik.core.common.bean.SdkInfo;
import com.bun.miitmdid.core.JLibrary;

import org.json.JSONObject;

public class Baidu {

    public static final String REGISTER = "REGISTER";
    public static final String PURCHASE = "PURCHASE";

    public static void init(Context context) {
        String bdNames = SdkInfo.getInstance().getTtName();
        String bdAppIds = SdkInfo.getInstance().getTtAid();
        if (!TextUtils.isEmpty(bdNames) && !TextUtils.isEmpty(bdAppIds)) {
            // The check is a substring match on the whole comma-separated list, so "TT,BD" passes
            // as well as "BD".
            if (bdNames.contains("BD")) {
                JLibrary.InitEntry(context);
                String[] names = bdNames.split(",");
                // Long.valueOf throws NumberFormatException for any id that is not a plain decimal
                // number. Only names[0] is passed on, so for "BD,TT" the name sent is "BD".
                long appId = Long.valueOf(bdAppIds);
                Log.e("===========bd",appId+"  " +names[0]);
                BaiduAction.init(context, appId, names[0]);  // 向百度移动统计提供应用的参数
                BaiduAction.setActivateInterval(context,1);  // 设置联网间隔时间
                BaiduAction.setPrintLog(true);
            }
        }

    }

    /**
     * Unlike init and uploadLog, this does not check that the app id is set.
     */
    public static void setBdPrivacyStatus(){
        String bdNames = SdkInfo.getInstance().getTtName();
        if (!TextUtils.isEmpty(bdNames)) {
            if (bdNames.contains("BD")) {
                BaiduAction.setPrivacyStatus(1);
                Log.i("========buduaction","setPrivacyStatus");
            }
        }
    }

    /**
     * Reports REGISTER or PURCHASE (data may be null) with the same check as init.
     */
    public static void uploadLog(String action, JSONObject data) {
        String bdNames = SdkInfo.getInstance().getTtName();
        String bdAppIds = SdkInfo.getInstance().getTtAid();
        if (!TextUtils.isEmpty(bdNames) && !TextUtils.isEmpty(bdAppIds) && bdNames.contains("BD")) {
            BaiduAction.logAction(action, data);
        }
    }
}
