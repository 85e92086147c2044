/*
 * Tests three channel add-ons against a Robolectric game Activity: the notification float view
 * service, the online-time tracker and the Baidu reporter. The services are wired by hand. Each
 * test builds the real service with Robolectric and registers its binder for the component, so a
 * later bindService from the code under test connects to it. The Baidu test reads the calls
 * recorded by the BaiduAction and JLibrary classes.
 */
package com.solnevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobads.action.BaiduAction;
import com.bun.miitmdid.core.JLibrary;
import com.solnevik.anycore.notificationfloatview.NotificationFloatViewService;
import com.solnevik.anycore.otherchannel.Baidu;
import com.solnevik.anycore.stat_duration.StatDurationManager;
import com.solnevik.anycore.stat_duration.StatDurationService;
import com.solnevik.core.common.bean.SdkInfo;
import com.solnevik.core.common.bean.UnionUserInfo;
import com.solnevik.core.common.bean.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

public class ChannelServicesTest extends SdkTest {
    /**
     * Binder handed to connection; it stays null until the main looper delivers onServiceConnected
     * after a bind.
     */
    private IBinder bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bound = service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private void bindNotification() {
        // The test relies only on the URL being opened on tap and on "Event" and "Double gems
        // today" being shown as the view's first two texts.
        NotificationFloatViewService.bindService(game, connection, "1", "1", "https://example.org/news", "Event", "Double gems today", "", "9");
    }

    @Test
    public void notificationFloatViewShowsOverTheActivityAndOpensOnTap() {
        Application app = RuntimeEnvironment.getApplication();
        bindNotification();
        // The first bind has no binder registered yet. Its recorded intent is used here to build
        // the real service, whose onBind result is registered for the component so that the second
        // bind reaches connection.
        Intent bindIntent = shadowOf(app).getNextStartedService();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NotificationFloatViewService.class),
                Robolectric.buildService(NotificationFloatViewService.class, bindIntent).create().get().onBind(bindIntent));
        bindNotification();
        // onServiceConnected is posted to the main looper; without this idle, bound is still null
        // on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        ((NotificationFloatViewService.FloatViewServiceBinder) bound).show();

        ViewGroup content = game.findViewById(android.R.id.content);
        // show() adds the float view as the last child of the content frame.
        ViewGroup view = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals("Event", ((TextView) view.getChildAt(0)).getText().toString());
        assertEquals("Double gems today", ((TextView) view.getChildAt(1)).getText().toString());
        // A tap both starts an Activity carrying the URL as its data and detaches the view.
        view.performClick();
        assertEquals("https://example.org/news", shadowOf(game).getNextStartedActivity().getDataString());
        assertNull(view.getParent());

        ((NotificationFloatViewService.FloatViewServiceBinder) bound).show();
        ((NotificationFloatViewService.FloatViewServiceBinder) bound).getService().destroyFloat();
        // Checks the first view only: after a second show, destroyFloat must not have put that
        // detached view back.
        assertNull(view.getParent());
    }

    @Test
    public void statDurationUploadsTheOnlineTimeAndShowsTheServersAnswer() throws Exception {
        UnionUserInfo player = loggedIn("hana");
        Application app = RuntimeEnvironment.getApplication();
        // Registered before the manager exists, so a bind made by the manager connects to this
        // service once idle() runs.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StatDurationService.class),
                Robolectric.buildService(StatDurationService.class).create().get().onBind(null));
        StatDurationManager manager = new StatDurationManager(game);
        shadowOf(Looper.getMainLooper()).idle();
        UserInfo user = new UserInfo();
        user.setUid(player.getUnion_user_id());
        user.setToken(player.getAccess_token());
        manager.startStatDuration(game, false, false, 30, user);
        // Starting registers the manager's tip receiver exactly once; release must remove it
        // again.
        assertEquals(1, tipReceivers(app));
        // The expected messages trace a running total: 30 after the first 30 seconds, 45 after
        // uploadOnlineTime(15) adds 15, and 75 after restart plus another 30 seconds. The 60
        // seconds spent stopped are not counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        awaitDialog("今日已在线 30 秒");
        manager.uploadOnlineTime(15);
        awaitDialog("今日已在线 45 秒");
        manager.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        manager.restart();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        awaitDialog("今日已在线 75 秒");
        manager.release();
        // release unbinds the shared static connection.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(StatDurationManager.mServiceConnection));
        assertEquals(0, tipReceivers(app));
    }

    /**
     * Counts registrations of the manager's static receiver only, ignoring any other receivers
     * that are registered.
     */
    private static long tipReceivers(Application app) {
        return shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.broadcastReceiver == StatDurationManager.statBroadcastReceiver).count();
    }

    /**
     * Only the newest alert dialog is read and its message must match exactly, so an older dialog
     * with an earlier total does not satisfy a later wait.
     */
    private static void awaitDialog(String message) throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void baiduReportsOnlyForABdChannel() throws Exception {
        // The expected calls show the mapping: tt_aid 123 becomes the app id and "demo", the part
        // of the name before the comma, becomes the secret key. BD after the comma enables Baidu,
        // while KS below yields no calls at all.
        SdkInfo.getInstance().setTtName("demo,BD");
        SdkInfo.getInstance().setTtAid("123");
        Baidu.init(game);
        Baidu.setBdPrivacyStatus();
        Baidu.uploadLog(Baidu.REGISTER, null);
        Baidu.uploadLog(Baidu.PURCHASE, new JSONObject().put("value", 6));
        assertEquals(List.of("init 123 demo", "interval 1", "printLog true", "privacy 1", "REGISTER null", "PURCHASE {\"value\":6}"),
                BaiduAction.calls);
        // init also calls JLibrary.InitEntry with the game's package name.
        assertTrue(JLibrary.calls.contains("InitEntry " + game.getPackageName()));

        // Cleared so that the KS run is checked on its own; with KS in the name, none of init,
        // privacy or logging reaches BaiduAction.
        BaiduAction.calls.clear();
        SdkInfo.getInstance().setTtName("demo,KS");
        Baidu.init(game);
        Baidu.setBdPrivacyStatus();
        Baidu.uploadLog(Baidu.REGISTER, null);
        assertTrue(BaiduAction.calls.isEmpty());
    }
}
