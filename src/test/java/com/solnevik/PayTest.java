/*
 * Walks the pay flow from the game's pay call to the payment app's answer. open waits for the pay
 * Activity intent and builds that Activity. tap calls the page's JavaScript bridge and waits for
 * the hand-over request. answer plays the payment app and feeds its result back;
 * PurchaseReportTest reuses these helpers. waitFor wraps SdkTest.await so that a step which
 * consumes queued intents is not repeated once it has found one.
 */
package com.solnevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.solnevik.core.R;
import com.solnevik.core.UnionSDK;
import com.solnevik.core.common.bean.PayInfo;
import com.solnevik.core.common.bean.UnionUserInfo;
import com.solnevik.core.server.pay.PayManager;
import com.solnevik.core.utils.PreferenceUtil;
import com.solnevik.ui.Js.PayJsInterface;
import com.solnevik.ui.pay.PayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Supplier;

import standin.PaymentAppActivity;

public class PayTest extends SdkTest {
    @Test
    public void payOpensThePageAndAnswersTheServersOrder() throws Exception {
        UnionUserInfo user = loggedIn("alice");
        Answer<Object> paid = new Answer<>();
        PayActivity pay = open(game, "o1", paid);
        Intent intent = pay.getIntent();
        // The intent carries the order, the user's token and the pay page URL, which the web view
        // then loads.
        assertEquals("o1", ((PayInfo) intent.getSerializableExtra(PayActivity.PAY_INFO)).getOut_trade_no());
        assertEquals(user.getAccess_token(), ((UnionUserInfo) intent.getSerializableExtra(PayActivity.PAY_USER_INFO)).getAccess_token());
        assertEquals(server.url() + "pay", intent.getStringExtra(PayActivity.PAY_URL));
        assertEquals(server.url() + "pay", shadowOf(web(pay)).getLastLoadedUrl());
        PaymentAppActivity.answerPaid = true;
        answer(pay, tap(pay));
        // The result is the order as the server saw it: total_fee 600 is total_charge, pay_type
        // wechatOrder follows from choosing 1 in tap, and uid is the logged-in user's id.
        JSONObject order = (JSONObject) paid.await().result;
        assertEquals("o1 600 Hero r1 gem60 wechatOrder " + user.getUnion_user_id(), order.getString("out_trade_no") + " " + order.getInt("total_fee")
                + " " + order.getString("role_name") + " " + order.getString("role_id") + " " + order.getString("product_id")
                + " " + order.getString("pay_type") + " " + order.getString("uid"));
    }

    @Test
    public void backAsksBeforeLeavingThePayScreen() throws Exception {
        loggedIn("bob");
        PayActivity pay = open(game, "o2", new Answer<>());
        // A back press only asks. Continue dismisses the dialog and keeps the screen; cancel
        // dismisses it and finishes the screen.
        pay.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        quit.findViewById(R.id.by_btn_pay_continue).performClick();
        assertFalse(quit.isShowing());
        assertFalse(pay.isFinishing());
        pay.onBackPressed();
        quit = ShadowDialog.getLatestDialog();
        quit.findViewById(R.id.by_btn_pay_cancel).performClick();
        assertFalse(quit.isShowing());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void payBeforeLoginRspFails() throws Exception {
        // Initialised but never logged in, so there is no access token.
        initSdk();
        Answer<Object> paid = new Answer<>();
        sdk().pay(game, info("o3"), paid);
        assertEquals("access_token can not be null", paid.error);
        assertNull(shadowOf(game).getNextStartedActivity());
        // The failed pay leaves the role preferences at their empty value.
        for (String key : new String[]{"rolename", "roleid", "server_id"}) {
            assertEquals("", PreferenceUtil.getString(game, key));
        }
    }

    static PayInfo info(String outTradeNo) {
        PayInfo info = new PayInfo();
        info.setOut_trade_no(outTradeNo);
        info.setProduct_id("gem60");
        info.setProduct_desc("60 gems");
        info.setProduct_amount(60);
        // total_charge 600 reaches the order as total_fee, while product_amount 60 appears as the
        // count in channel reports.
        info.setTotal_charge(600);
        info.setServer_id("s1");
        info.setRole_id("r1");
        info.setRole_name("Hero");
        return info;
    }

    static WebView web(PayActivity pay) {
        // Relies on the pay screen's web view being the first child of the content frame.
        return (WebView) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The game's pay call; answers the pay screen it started. */
    static PayActivity open(Activity game, String outTradeNo, Answer<Object> callBack) throws Exception {
        UnionSDK.getInstance().pay(game, info(outTradeNo), callBack);
        // Started intents without PAY_URL are popped and dropped while waiting.
        Intent intent = waitFor(() -> {
            Intent next = shadowOf(game).getNextStartedActivity();
            return next != null && next.hasExtra(PayActivity.PAY_URL) ? next : null;
        });
        // setup() takes the Activity through create, start and resume, so its page is loaded
        // before tap.
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    /** The player taps WeChat Pay on the page; answers the order's hand-over to the payment app. */
    static IntentForResult tap(PayActivity pay) throws Exception {
        ((PayJsInterface) shadowOf(web(pay)).getJavascriptInterface("UnionSDK")).pay(1);
        // Other started-for-result intents are popped and dropped; only REQUEST_PAY ends the wait.
        return waitFor(() -> {
            IntentForResult next = shadowOf(pay).getNextStartedActivityForResult();
            return next != null && next.requestCode == PayManager.REQUEST_PAY ? next : null;
        });
    }

    /** The payment app answers (paid if answerPaid); its result goes back to the pay screen. */
    static void answer(PayActivity pay, IntentForResult toApp) {
        // The payment app is started from a copy, so toApp.intent stays as it was for matching the
        // result to its request.
        Activity app = Robolectric.buildActivity(PaymentAppActivity.class, new Intent(toApp.intent)).setup().get();
        // receiveResult finds the request code by the original intent and calls onActivityResult.
        // It runs on the main thread, which matters when the test itself runs on another thread.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() ->
                shadowOf(pay).receiveResult(toApp.intent, shadowOf(app).getResultCode(), shadowOf(app).getResultIntent()));
    }

    @SuppressWarnings("unchecked")
    static <T> T waitFor(Supplier<T> step) throws InterruptedException {
        // Keeps the first non-null value because await checks the condition once more in its final
        // assert. Without this cache, that extra step.get() would pop another intent and return
        // null.
        Object[] value = {null};
        await(() -> value[0] != null || (value[0] = step.get()) != null);
        return (T) value[0];
    }
}
