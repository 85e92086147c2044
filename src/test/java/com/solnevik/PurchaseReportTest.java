/*
 * Checks that a paid order is reported to the ad channel picked by tt_name, either straight from
 * the payment app's answer or from a delayed check that keeps polling the server. Two tests run in
 * INSTRUMENTATION_TEST looper mode, so SDK calls go through onMain and the test moves the main
 * looper's clock with waitOneRound. Progress is read from the any_ration_times and
 * any_ration_order preferences, the recorded channel calls and the server's channel logs.
 */
package com.solnevik;

import static com.solnevik.PayTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.GameReportHelper;
import com.gism.sdk.GismSDK;
import com.kwai.monitor.log.TurboAgent;
import com.qq.gdt.action.GDTAction;
import com.solnevik.core.common.bean.SdkInfo;
import com.solnevik.core.common.bean.UnionUserInfo;
import com.solnevik.core.server.account.AccountManager;
import com.solnevik.core.utils.PreferenceAnyUtil;
import com.solnevik.core.utils.PreferenceUtil;
import com.solnevik.ui.pay.PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.List;

import standin.PaymentAppActivity;

public class PurchaseReportTest extends SdkTest {
    /**
     * Expected purchase record: product gem60 named "60 gems", count 60, via wechatOrder, in ¥,
     * successful, with amount 6 from a total_charge of 600.
     */
    private static final String TT_PURCHASE = "purchase gem60 60 gems gem60 60 wechatOrder ¥ true 6";

    /**
     * A Runnable that may throw checked exceptions.
     */
    interface Step {
        void run() throws Exception;
    }

    /** Runs the step on the main thread, as the game's own calls run (the test thread is another one in INSTRUMENTATION_TEST mode). */
    private static void onMain(Step step) throws Exception {
        // runOnMainSync takes a Runnable, which cannot throw checked exceptions, so the failure is
        // kept here and rethrown on the test thread once the step ends.
        Exception[] failed = {null};
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            try {
                step.run();
            } catch (Exception e) {
                failed[0] = e;
            }
        });
        if (failed[0] != null) {
            throw failed[0];
        }
    }

    @Before
    @Override
    public void startServer() throws Exception {
        // Runs the whole base setup on the main thread, including building the game Activity.
        onMain(super::startServer);
    }

    /**
     * How many delayed checks the pending order has had; it returns to 0 once the order is paid
     * and reported.
     */
    private int times() {
        return PreferenceUtil.getInt(game, "any_ration_times");
    }

    private static void waitOneRound() {
        // Advances the main looper's clock by 61 seconds, enough for the next delayed check to
        // come due; the counts below expect exactly one more check per call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    @Test
    @LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
    public void pollingReportsOnceTheServerHasTheOrderPaid() throws Exception {
        server.switches.put("pay_type", 2).put("byChannelLog", true);
        PreferenceUtil.putInt(game, "payrandom", 1);
        PaymentAppActivity.answerPaid = true;
        onMain(() -> {
            loggedIn("pat");
            SdkInfo.getInstance().setTtName(null); // an init answer without tt_name
            PreferenceAnyUtil.putString(game, "anyGdtDId", "gdt1");
            PayActivity pay = open(game, "o4", new Answer<>());
            answer(pay, tap(pay));
        });
        // Rounds 1 to 18 find the order unpaid and raise the count by one each. The order is
        // marked paid after the 18th check, so the check that follows finds it paid, reports it
        // and resets the count to 0.
        for (int round = 1; round <= 18; round++) {
            int polled = round;
            await(() -> times() == polled);
            if (round == 18) {
                server.markPaid("o4");
            }
            waitOneRound();
        }
        // With tt_name null the report goes through GDTAction.
        await(() -> times() == 0 && GDTAction.calls.stream().anyMatch(call -> call.toString().startsWith("PURCHASE {\"value\":6,")));
        // a later payment is polled from its own first round
        SdkInfo.getInstance().setTtName("demo");
        SdkInfo.getInstance().setTtAid("123");
        onMain(() -> {
            PayActivity pay = open(game, "o7", new Answer<>());
            answer(pay, tap(pay));
        });
        // The new order becomes the pending one, and nothing reaches GameReportHelper while it is
        // unpaid.
        await(() -> "o7".equals(PreferenceUtil.getString(game, "any_ration_order")));
        assertTrue(GameReportHelper.calls.isEmpty());
        server.markPaid("o7");
        waitOneRound();
        // One round after the order is paid, it is reported to GameReportHelper and the server's
        // channel log, and the count resets.
        await(() -> times() == 0 && server.channelLogs.contains("5 123  6") && GameReportHelper.calls.contains(TT_PURCHASE));
    }

    @Test
    @LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
    public void loginResumesPollingOfAPendingOrder() throws Exception {
        // Leaves a pending order o5 that has already been checked three times.
        PreferenceUtil.putInt(game, "any_ration_times", 3);
        PreferenceUtil.putString(game, "any_ration_order", "o5");
        onMain(() -> {
            UnionUserInfo user = loggedIn("eve");
            // o5 is handed to the payment app but never answered, so only the delayed check can
            // settle it.
            tap(open(game, "o5", new Answer<>()));
            server.switches.put("byIsEnableKS", true).put("byChannelLog", true).put("tt_name", "demo").put("tt_aid", "123");
            initSdk();
            // Logging in again after init resumes polling of the stored order.
            sdk().onLoginRsp(game, user);
        });
        await(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis()); // the pending order's next check is a delayed task
        waitOneRound();
        // The count continues from the stored 3 instead of restarting at 1.
        await(() -> times() == 4);
        server.markPaid("o5");
        waitOneRound();
        // the resumed poll finds the order paid and reports; upPurchaseToTouTiao reports and marks the account
        await(() -> times() == 0 && GameReportHelper.calls.contains("purchase tt 元宝 1 60 ali ¥ true 0")
                && server.channelLogs.contains("5 123  0") && PreferenceUtil.getBoolean(game, "eve_register_before"));
    }

    @Test
    public void paidAnswerReportsToTheChannelOfTtName() throws Exception {
        loggedIn("dan");
        PreferenceUtil.putInt(game, "payrandom", 1);
        PreferenceAnyUtil.putString(game, "anyGdtDId", "gdt1");
        PaymentAppActivity.answerPaid = true;
        // Each row holds a tt_name, the call list it should report to, and the start of the
        // expected call. KS, UC and BD pick their channels, null picks GDTAction and plain demo
        // picks GameReportHelper. GDT expects 600 where Baidu expects 6.
        Object[][] rows = {{"demo,KS", TurboAgent.calls, "pay 6.0"}, {"demo,UC", GismSDK.calls, "pay 6.0 true"},
                {"demo,BD", BaiduAction.calls, "PURCHASE {\"value\":6,"}, {null, GDTAction.calls, "PURCHASE {\"value\":600,"},
                {"demo", GameReportHelper.calls, TT_PURCHASE}};
        PayActivity pay = null;
        for (Object[] row : rows) {
            SdkInfo.getInstance().setTtName((String) row[0]);
            SdkInfo.getInstance().setTtAid(row[0] == null ? null : "123");
            // Reset each round so that the account is not already marked as reported when the next
            // answer comes.
            PreferenceUtil.putBoolean(game, "dan_register_before", false);
            pay = open(game, "o6", new Answer<>());
            answer(pay, tap(pay));
            await(() -> ((List<?>) row[1]).stream().anyMatch(call -> call.toString().startsWith((String) row[2])));
            // getTTCharge is 6 after each paid answer.
            assertEquals(6, new AccountManager().getTTCharge(game, "dan"));
        }
        pay.upPurchaseToTouTiao(); // already reported for this account: it only closes the screen
        assertTrue(pay.isFinishing());
        // Only the demo row reached GameReportHelper, and the final call added nothing.
        assertEquals(List.of(TT_PURCHASE), GameReportHelper.calls);
    }
}
