/*
 * Runs each account flow through the SDK against server from SdkTest. Each test checks the answer
 * the game's callback gets, what is left in the preference stores and UserDao, and the channel
 * reports logged on the server and on the reporting libraries. Checks on server.channelLogs use
 * await because those reports are asynchronous.
 */
package com.solnevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.solnevik.core.UnionSDK;
import com.solnevik.core.common.bean.SdkInfo;
import com.solnevik.core.common.bean.UnionUserInfo;
import com.solnevik.core.db.UserDao;
import com.solnevik.core.interfaces.UnionCallBack;
import com.solnevik.core.server.account.UserCenter;
import com.solnevik.core.server.login.FastLoginResponse;
import com.solnevik.core.server.login.LoginResponse;
import com.solnevik.core.utils.PreferenceAnyUtil;
import com.solnevik.core.utils.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;

public class AccountTest extends SdkTest {
    /**
     * Turns on the KS and channel-log switches and sets the tt name and aid that init reads; tests
     * call it before initSdk.
     */
    private void channel(String ttName, String ttAid) throws Exception {
        server.switches.put("byIsEnableKS", true).put("byChannelLog", true).put("tt_name", ttName).put("tt_aid", ttAid);
    }

    @Test
    public void initStoresTheServersSwitchesAndStartsBaidu() throws Exception {
        channel("demo,BD", "42");
        // pay_rm, pay_type and anyGdtDId are expected back in the "solnevik_any" store, while
        // byChannelLog lands in "solnevik_sdk".
        server.switches.put("pay_rm", 30).put("pay_type", 2).put("anyGdtDId", "gdt1");
        assertTrue(initSdk().result != null);
        assertTrue(sdk().isInited());
        assertTrue(PreferenceUtil.getBoolean(game, "byChannelLog"));
        assertEquals(30, PreferenceAnyUtil.getInt(game, "pay_rm"));
        assertEquals(2, PreferenceAnyUtil.getInt(game, "pay_type"));
        assertEquals("gdt1", PreferenceAnyUtil.getString(game, "anyGdtDId"));
        assertEquals("demo,BD", SdkInfo.getInstance().getTtName());
        // Expects aid 42 and the name part before the comma, "demo", in the BaiduAction init call.
        assertTrue(BaiduAction.calls.containsAll(java.util.List.of("init 42 demo", "privacy 1")));
    }

    @Test
    public void initWithoutLogoutCallbackAnswersTheFailure() throws Exception {
        Answer<JSONObject> init = new Answer<>();
        sdk().init(game, init);
        // Compared as an exact string, so any change to init's message text breaks this test.
        assertEquals("UnionSDK init fail,請把setLogoutCallBack放在init接口前調用", init.error);
    }

    @Test
    public void registCreatesTheAccountAndReportsIt() throws Exception {
        channel("demo", "7");
        initSdk();
        PreferenceUtil.putInt(game, "registerrandom", 1);
        Answer<LoginResponse> regist = new Answer<>();
        sdk().regist(account("bob", "pw1"), regist);
        assertEquals("bob", regist.await().result.getAccount());
        // "3 7 bob " matches register type 3, aid 7 from channel and uid bob, with an empty
        // amount.
        await(() -> server.channelLogs.contains("3 7 bob "));
        // Exact list: the register is reported to GameReportHelper once.
        assertEquals(java.util.List.of("register solnevik true"), GameReportHelper.calls);

        Answer<LoginResponse> again = new Answer<>();
        sdk().regist(account("bob", "other"), again);
        // The server's refusal text reaches onFailure unchanged.
        assertEquals("account bob already exists", again.await().error);
    }

    @Test
    public void loginAnswersTheServersUserAndKeepsTheAccount() throws Exception {
        UnionUserInfo user = loggedIn("alice");
        assertEquals("alice", user.getUnion_user_account());
        // keep stores the password under the account and the account under "cur".
        assertEquals("pw123456", UserDao.getInstance(game).findPassword("alice"));
        assertEquals("alice", UserDao.getInstance(game).findPassword("cur"));

        Answer<LoginResponse> wrong = new Answer<>();
        sdk().login(game, account("alice", "nope"), wrong);
        // A failed login still goes through LoginInnerCallback, which only logs and forwards the
        // message.
        assertEquals("wrong account or password", wrong.await().error);
    }

    @Test
    public void fastLoginAnswersAnAccountTheServerMade() throws Exception {
        initSdk();
        Answer<FastLoginResponse> fast = new Answer<>();
        sdk().fastLogin(game, fast);
        FastLoginResponse response = fast.await().result;
        // The server names fast-login accounts with a "guest" prefix.
        assertTrue(response.getAccount().startsWith("guest"));
        assertEquals(response.getPassword(), UserDao.getInstance(game).findPassword(response.getAccount()));
        Answer<LoginResponse> login = new Answer<>();
        // Logging in with the returned pair proves that the kept password is the real one.
        sdk().login(game, account(response.getAccount(), response.getPassword()), login);
        assertEquals(response.getUid(), login.await().result.getUid());
    }

    @Test
    public void onLoginRspKeepsTheUserShowsTheFloatWindowAndReportsTheLogin() throws Exception {
        channel("demo", "7");
        UnionUserInfo user = loggedIn("carol");
        // onLoginRsp copies the token, user id and account into the "solnevik_sdk" store and sets
        // is_login.
        assertEquals(user.getAccess_token(), PreferenceUtil.getString(game, "access_token"));
        assertEquals(user.getUnion_user_id(), PreferenceUtil.getString(game, "solnevik_user_id"));
        assertEquals("carol", PreferenceUtil.getString(game, "username"));
        assertTrue(PreferenceUtil.getBoolean(game, "is_login"));
        ViewGroup content = game.findViewById(android.R.id.content);
        // The float window is the last child added to the game's content view.
        assertEquals(View.VISIBLE, content.getChildAt(content.getChildCount() - 1).getVisibility());
        // Type 4 is the login report, tagged with the user id rather than the account.
        await(() -> server.channelLogs.contains("4 7 " + user.getUnion_user_id() + " "));
        assertTrue(GameReportHelper.calls.contains("login carol true"));
        // Exact list: the user id is set once as AppLog's unique id.
        assertEquals(java.util.List.of("setUserUniqueID " + user.getUnion_user_id()), AppLog.calls);
    }

    @Test
    public void getUserInfoAnswersTheServersUserCenter() throws Exception {
        UnionUserInfo user = loggedIn("dave");
        Answer<UserCenter> info = new Answer<>();
        sdk().getUserInfo(user.getAccess_token(), info, game);
        assertEquals("dave", info.await().result.getAccount());
        // rm is 1 for this freshly logged-in account on this server.
        assertEquals(1, info.result.getRm());

        Answer<UserCenter> unknown = new Answer<>();
        sdk().getUserInfo("no-such-token", unknown, game);
        assertEquals("invalid token", unknown.await().error);
    }

    @Test
    public void checkBindPhoneAnswersWhatTheServerHolds() throws Exception {
        UnionUserInfo user = loggedIn("erin");
        Answer<JSONObject> bind = new Answer<>();
        sdk().onCheckBindPhone(user.getAccess_token(), user.getUnion_user_id(), bind, game);
        // A new account answers bind 0.
        assertEquals(0, bind.await().result.getInt("bind"));

        Answer<JSONObject> other = new Answer<>();
        // The server checks the token against the uid, and its message is passed through.
        sdk().onCheckBindPhone(user.getAccess_token(), "1", other, game);
        assertEquals("token does not belong to uid 1", other.await().error);
    }

    @Test
    public void logoutAnswersTheLogoutCallbackOrInH5TheGivenOne() throws Exception {
        loggedIn("frank");
        Answer<Object> logout = new Answer<>();
        sdk().setLogoutCallBack(logout);
        PreferenceUtil.putString(game, "roleid", "r1");
        sdk().logout(game);
        // The logout callback gets the account name, "frank".
        assertEquals("frank", logout.result);
        // Logout empties roleid and clears is_login.
        assertEquals("", PreferenceUtil.getString(game, "roleid"));
        assertFalse(PreferenceUtil.getBoolean(game, "is_login"));

        // With isWebH5App set, logout answers the callback passed in and leaves the one from
        // setLogoutCallBack alone.
        PreferenceUtil.putBoolean(game, "isWebH5App", true);
        Answer<Object> h5 = new Answer<>();
        logout.result = null;
        sdk().logout(game, (UnionCallBack) h5);
        assertTrue(h5.result != null);
        // Null because logout.result was reset above and the logout callback was not called.
        assertNull(logout.result);
    }
}
