/*
 * Shared setup and polling helpers for the Robolectric SDK tests. startServer points the SDK at a
 * new StandInServer through the app's meta-data, nulls the SDK's static singleton fields by
 * reflection, empties the recorded channel calls and builds a plain game Activity; stopServer
 * stops the server afterwards. Asynchronous answers are read by polling. await runs the main
 * looper until a condition holds, Answer keeps a callback's outcome, and initSdk and loggedIn
 * chain these waits in the order a game calls the SDK.
 */
package com.solnevik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.gism.sdk.GismSDK;
import com.kwai.monitor.log.TurboAgent;
import com.qq.gdt.action.GDTAction;
import com.solnevik.core.UnionSDK;
import com.solnevik.core.common.bean.UnionUserInfo;
import com.solnevik.core.common.bean.UserInfo;
import com.solnevik.core.interfaces.UnionCallBack;
import com.solnevik.core.server.login.LoginResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.PaymentAppActivity;
import standin.StandInServer;

/** Each test: a fresh stand-in server, fresh SDK singletons and a game Activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    protected StandInServer server;
    protected Activity game;
    protected final UnionSDK sdk() { return UnionSDK.getInstance(); }

    @Before
    public void startServer() throws Exception {
        server = new StandInServer();
        pointSdkAt(server);
        // Each entry is a class path after com.solnevik plus a field name after the last dot.
        // Setting each static field to null keeps an earlier test's instances from being reused.
        for (String f : new String[]{"core.UnionSDK.sInstance", "core.UnionSDK.mUserCenterAdpater", "core.UnionSDK.sLogoutInnerCallback",
                "core.common.bean.SdkInfo.sInstance", "core.db.UserDao.sInstance", "core.server.pay.PayManager.sInstance"}) {
            int dot = f.lastIndexOf('.');
            Field field = Class.forName("com.solnevik." + f.substring(0, dot)).getDeclaredField(f.substring(dot + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
        // The recording lists are static, so they are emptied before every test.
        for (java.util.List<?> calls : java.util.List.of(AppLog.calls, GameReportHelper.calls, GismSDK.calls, TurboAgent.calls, GDTAction.calls, BaiduAction.calls)) {
            calls.clear();
        }
        // The payment app answers unpaid unless a test sets this.
        PaymentAppActivity.answerPaid = false;
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Points the SDK's server setting (the meta-data solnevik_server_url) at the stand-in. */
    public static void pointSdkAt(StandInServer server) {
        Application app = RuntimeEnvironment.getApplication();
        // Writes into the installed package's meta-data bundle, which must already exist or
        // putString fails.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("solnevik_server_url", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (answers come from a worker thread). */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 seconds, after which the final assert fails with "no answer".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Idles the looper only from the main thread; in INSTRUMENTATION_TEST mode the test
            // thread just sleeps while the main thread runs on its own.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(5);
        }
        // The condition is evaluated once more here, so conditions with side effects must tolerate
        // the extra call.
        assertTrue("no answer", condition.getAsBoolean());
    }

    /** A callback that keeps its answer. */
    protected static class Answer<T> implements UnionCallBack<T> {
        /**
         * volatile because answers are written from a worker thread while await reads them.
         */
        public volatile T result;
        public volatile String error;

        @Override
        public String onSuccess(T result) {
            this.result = result;
            return null;
        }

        @Override
        public void onFailure(String errorMsg) {
            error = errorMsg;
        }

        public Answer<T> await() throws InterruptedException {
            // Either a success or a failure ends the wait; after a failure, result stays null.
            SdkTest.await(() -> result != null || error != null);
            return this;
        }
    }

    protected Answer<Object> initSdk() throws Exception {
        sdk().setLogoutCallBack(new Answer<>());
        Answer<Object> init = new Answer<>();
        sdk().init(game, (UnionCallBack) init);
        return init.await();
    }

    protected static UserInfo account(String name, String password) {
        UserInfo user = new UserInfo();
        user.setUserAccount(name);
        user.setPassword(password);
        return user;
    }

    /** init, regist, login and onLoginRsp, as a game does; answers the reported user. */
    protected UnionUserInfo loggedIn(String name) throws Exception {
        initSdk();
        Answer<Object> regist = new Answer<>();
        // Registers, then logs in with the same account and password.
        sdk().regist(account(name, "pw123456"), regist);
        regist.await();
        Answer<LoginResponse> login = new Answer<>();
        sdk().login(game, account(name, "pw123456"), login);
        LoginResponse response = login.await().result;
        // Builds the user a game would report from the login answer's token, uid and account.
        UnionUserInfo user = new UnionUserInfo();
        user.setAccess_token(response.getToken());
        user.setUnion_user_id(response.getUid());
        user.setUnion_user_account(response.getAccount());
        sdk().onLoginRsp(game, user);
        // Runs UI work posted by onLoginRsp, such as the float window that LifecycleTest finds in
        // the content frame.
        shadowOf(Looper.getMainLooper()).idle();
        return user;
    }
}
