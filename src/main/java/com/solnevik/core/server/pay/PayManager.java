/*
 * pay stores the game's callback, asks the server to create the order, remembers it and launches
 * the payment app. onActivityResult, forwarded from PayActivity, matches the answer to that order
 * and reports paid or failed to the stored callback. For a paid order it also picks one purchase
 * report on PayActivity. The two calls share mCallBack and mOrder on the singleton, which hold the
 * state of one payment at a time.
 */
package com.solnevik.core.server.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.solnevik.core.common.bean.PayInfo;
import com.solnevik.core.common.bean.SdkInfo;
import com.solnevik.core.common.bean.UnionUserInfo;
import com.solnevik.core.interfaces.UnionCallBack;
import com.solnevik.core.server.ServerClient;
import com.solnevik.core.utils.LogUtil;
import com.solnevik.core.utils.PreferenceAnyUtil;
import com.solnevik.ui.pay.PayActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the order on the server and hands it to the payment app (ACTION_PAY, with the order
 * as JSON text in "order"). The app answers RESULT_OK with "status" = "paid" when the player
 * paid; anything else is an unpaid order.
 */
public class PayManager {
    public static final String ACTION_PAY = "com.solnevik.action.PAY";
    /**
     * Request code for startActivityForResult; results with any other code are ignored.
     */
    public static final int REQUEST_PAY = 0x5059;
    private static PayManager sInstance;
    private UnionCallBack mCallBack;
    /**
     * Set only once the server has created the order, and cleared by the first matching result, so
     * a repeated or early result is dropped.
     */
    private JSONObject mOrder;

    public static PayManager getInstance() {
        if (sInstance == null) {
            sInstance = new PayManager();
        }
        return sInstance;
    }

    /**
     * The game's pay callback, as UnionSDK keeps it.
     */
    public static class PayInnerCallback implements UnionCallBack {
        private final UnionCallBack mCallBack;

        public PayInnerCallback(UnionCallBack callBack) {
            mCallBack = callBack;
        }

        @Override
        public String onSuccess(Object result) {
            LogUtil.d("PayManager pay success " + result);
            return mCallBack.onSuccess(result);
        }

        @Override
        public void onFailure(String errorMsg) {
            LogUtil.e("PayManager pay fail," + errorMsg);
            mCallBack.onFailure(errorMsg);
        }
    }

    public void pay(final PayActivity activity, PayInfo payInfo, UnionUserInfo userInfo, final UnionCallBack callBack) {
        // Replaces any earlier callback, so a later pay call takes over the answer of a payment
        // that is still open.
        mCallBack = callBack;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", payInfo.getAccess_token());
        params.put("uid", userInfo.getUnion_user_id());
        params.put("out_trade_no", payInfo.getOut_trade_no());
        params.put("total_fee", String.valueOf(payInfo.getTotal_fee()));
        params.put("product_id", payInfo.getProduct_id());
        params.put("product_desc", payInfo.getProduct_desc());
        params.put("product_amount", String.valueOf(payInfo.getProduct_amount()));
        params.put("server_id", payInfo.getServer_id());
        params.put("role_id", payInfo.getRole_id());
        params.put("role_name", payInfo.getRole_name());
        params.put("pay_type", payInfo.getPay_type());
        params.put("extend", payInfo.getExtend());
        ServerClient.post("create_order", params, new UnionCallBack<JSONObject>() {
            @Override
            public String onSuccess(JSONObject order) {
                // The order is kept before the launch so that the result can be matched to it.
                mOrder = order;
                activity.startActivityForResult(new Intent(ACTION_PAY).putExtra("order", order.toString()), REQUEST_PAY);
                // ServerClient ignores this return value.
                return null;
            }

            @Override
            public void onFailure(String errorMsg) {
                callBack.onFailure(errorMsg);
            }
        });
    }

    /**
     * The payment app's answer: the game gets the order or the failure, and a paid order starts
     * the purchase report.
     */
    public void onActivityResult(PayActivity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PAY || mOrder == null) {
            return;
        }
        JSONObject order = mOrder;
        // Cleared before the callbacks, so a second result for the same order finds null and
        // returns early.
        mOrder = null;
        // A cancel, missing data or any status other than "paid" is treated as unpaid, and the
        // failure text carries the order JSON.
        if (resultCode != Activity.RESULT_OK || data == null || !"paid".equals(data.getStringExtra("status"))) {
            mCallBack.onFailure("order not paid," + order);
            return;
        }
        mCallBack.onSuccess(order);
        // pay_type defaults to 0; a value of 1 or 2 calls upAllPurchase and takes priority over
        // the tt_name and anyGdtDId checks.
        int payType = PreferenceAnyUtil.getInt(activity, "pay_type");
        String ttName = SdkInfo.getInstance().getTtName();
        String ttAid = SdkInfo.getInstance().getTtAid();
        if (payType == 1 || payType == 2) {
            activity.upAllPurchase();
        } else if (ttName != null && !ttName.equals("null") && ttAid != null && !ttAid.equals("null")) {
            // Both tt values must be non-null and not the literal text "null". split drops
            // trailing empty parts, so "demo" or "demo," give one part and choose
            // upPurchaseToTouTiao. "demo,BD" puts BD in second place and chooses
            // upPurchaseToBaiDu, and an unlisted second part reports nothing.
            String[] names = ttName.split(",");
            if (names.length == 1) {
                activity.upPurchaseToTouTiao();
            } else if (names[1].equals("KS")) {
                activity.upPurchaseToKS();
            } else if (names[1].equals("UC")) {
                activity.upPurchaseToUC();
            } else if (names[1].equals("BD")) {
                activity.upPurchaseToBaiDu();
            }
        } else if (!TextUtils.isEmpty(PreferenceAnyUtil.getString(activity, "anyGdtDId"))) {
            // This is the last fallback, used only when neither pay_type nor a tt channel applies;
            // an absent anyGdtDId reads as "" and skips the report.
            activity.upPurchaseToGDT();
        }
    }
}
