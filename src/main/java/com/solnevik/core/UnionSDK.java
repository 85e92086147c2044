/*
 * Serves as the single entry point through which a host game runs init, login, registration,
 * payment, logout and exit, and forwards its Activity lifecycle events. Most work is passed to one
 * LogicAction; this class checks arguments and wraps caller callbacks in inner callback objects
 * kept in public static fields. setLogoutCallBack must run before init, which fails otherwise.
 * After login, onLoginRsp caches the token and ids in preferences, keeps the user for later pay
 * checks and shows the floating user-center window. When channel reporting is enabled, it also
 * sends login, register, activation and purchase events to the third-party SDK picked by the
 * comma-separated TT name, each behind a sampling gate that compares a persisted random number
 * with a configured "rm" percentage. Purchase reports can wait on an order-status poll that
 * repeats on a 60-second timer, with its attempt count persisted between runs.
 */
package com.solnevik.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.solnevik.core.action.LogicAction;
import com.solnevik.core.adapter.UserCenterAdapter;
import com.solnevik.core.common.bean.PayInfo;
import com.solnevik.core.common.bean.SdkInfo;
import com.solnevik.core.common.bean.UnionRoleInfo;
import com.solnevik.core.common.bean.UnionUserInfo;
import com.solnevik.core.common.bean.UserInfo;
import com.solnevik.core.db.UserDao;
import com.solnevik.core.interfaces.ExitCallBack;
import com.solnevik.core.interfaces.IActivityLifecycle;
import com.solnevik.core.interfaces.IUnionSdk;
import com.solnevik.core.interfaces.UnionCallBack;
import com.solnevik.anycore.otherchannel.Baidu;
import com.solnevik.core.server.account.AccountManager;
import com.solnevik.core.server.account.UserCenter;
import com.solnevik.core.server.login.FastLoginResponse;
import com.solnevik.core.server.login.LoginManager;
import com.solnevik.core.server.login.LoginResponse;
import com.solnevik.core.server.pay.PayManager;
import com.solnevik.core.usercenter.UserManager;
import com.solnevik.core.utils.LogUtil;
import com.solnevik.core.utils.PreferenceAnyUtil;
import com.solnevik.core.utils.PreferenceUtil;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.gism.sdk.event.PayGismEvent;
import com.kwai.monitor.log.TurboAgent;
import com.qq.gdt.action.GDTAction;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道统一接口管理入口
 *
 */

public class UnionSDK implements IActivityLifecycle,IUnionSdk {
    /**
     * User from the latest onLoginRsp. pay() checks its declared fields by reflection and refuses
     * to pay if any checked field is null, and rotationOrderStatus passes it to upAllPurchase on
     * each poll. Until onLoginRsp replaces it, pay sees the defaults of a fresh UnionUserInfo.
     */
    private UnionUserInfo mUserInfo = new UnionUserInfo();
    /**
     * Every inner callback below (init, logout, exit) is built as an inner class of this one
     * LogicAction instance, so they all bind to the same object that does the real work.
     */
    private LogicAction mLogicAction = new LogicAction();
    /**
     * Lazily created by getInstance; the private constructor leaves that as the only way to get an
     * instance.
     */
    private static UnionSDK sInstance = null;

    /**
     * Each holds the wrapper from the latest call of setLogoutCallBack, exit, pay or login. A new
     * call overwrites the previous wrapper, so only the most recent caller's callback stays
     * reachable through these fields.
     */
    public static LogicAction.LogoutInnerCallback sLogoutInnerCallback = null;
    public static LogicAction.ExitInnerCallback sExitInnerCallback = null;
    public static PayManager.PayInnerCallback sPayInnerCallback = null;
    public static LoginManager.LoginInnerCallback sLoginInnerCallback = null;

    private UnionSDK() {
    };

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static UnionSDK getInstance() {
        if (sInstance == null) {
            sInstance = new UnionSDK();
        }
        return sInstance;
    }


    /**
     * Must run before init, which fails when this field is still null. The stored wrapper is what
     * logout() hands to LogicAction outside web H5 mode. A null callback throws a RuntimeException
     * instead of being reported through a callback.
     */
    @Override
    public void setLogoutCallBack(final UnionCallBack callBack) {
        LogUtil.d("UnionSDK setLogoutCallBack");
        Log.e("=====UnionSDK LogoutCB",""+callBack);
        if (callBack == null) {
            String message = "UnionSDK logout fail,UnionCallBack can not be null";
            throw new RuntimeException(message);
        }
        sLogoutInnerCallback = mLogicAction.new LogoutInnerCallback(callBack);
    }

    /**
     * The inner wrapper is built first so that the null-context and missing-logout-callback
     * failures are reported through the same wrapper LogicAction.init later receives. A null
     * callBack alone throws instead. On either failure, LogicAction.init is never reached.
     */
    @Override
    public void init(Context context, final UnionCallBack<JSONObject> callBack) {
        LogUtil.d("UnionSDK init");
        final LogicAction.InitInnerCallback initInnerCallback = mLogicAction.new InitInnerCallback(callBack);
        if (callBack == null) {
            String message = "UnionSDK init fail,UnionCallBack can not be null";
            throw new RuntimeException(message);
        }

        if (context == null) {
            String message = "UnionSDK init fail,context can not be null";
            LogUtil.e(message);
            initInnerCallback.onFailure(message);
            return;
        }
        // Enforces the call order: setLogoutCallBack first, then init. Otherwise the caller gets
        // onFailure and the SDK stays uninitialised.
        if (sLogoutInnerCallback == null){
            String message = "UnionSDK init fail,請把setLogoutCallBack放在init接口前調用";
            LogUtil.e(message);
            initInnerCallback.onFailure(message);
            return;
        }
        Log.e("UnionSDK init","mUserCenterAdpater"+mUserCenterAdpater);

        mLogicAction.init(context, initInnerCallback);
    }

    /**
     * Creates the shared floating-window adapter from this context if none exists yet and records
     * a LoginInnerCallback in sLoginInnerCallback. It then checks the arguments and passes the
     * caller's raw callback, not the wrapper, to LogicAction.login.
     */
    @Override
    public void login(Context activity, UserInfo userInfo, UnionCallBack<LoginResponse> callBack) {
        LogUtil.d("UnionSDK login");
        Log.e("UnionSDK login","mUserCenterAdpater"+mUserCenterAdpater);
        // The adapter is static and shared, so the first of login or onLoginRsp to run creates it,
        // and the lifecycle hooks below only act once it exists.
        if (mUserCenterAdpater == null) {
            mUserCenterAdpater = new UserCenterAdapter(activity);
        }
        Log.e("UnionSDK login","mUserCenterAdpater"+mUserCenterAdpater);
        sLoginInnerCallback = LoginManager.getInstance().new LoginInnerCallback(callBack);
        if (callBack == null) {
            String message = "UnionCallBack<LoginResponse> can not be null.";
            throw new RuntimeException(message);
        }
        if (activity == null) {
            String message = "UnionSDK login fail,context can not be null";
            LogUtil.e(message);
            callBack.onFailure(message);
            return;
        }

        mLogicAction.login(activity, userInfo, callBack);

    }

    /**
     * Same checks as login: a null callback throws, a null context is reported through onFailure,
     * and the rest is passed to LogicAction.fastLogin.
     */
    @Override
    public void fastLogin(Context activity, UnionCallBack<FastLoginResponse> callBack) {
        LogUtil.d("UnionSDK FastLogin");
        if (callBack == null) {
            String message = "UnionCallBack<FastLoginResponse> can not be null.";
            throw new RuntimeException(message);
        }
        if (activity == null) {
            String message = "UnionSDK FastLogin fail,context can not be null";
            LogUtil.e(message);
            callBack.onFailure(message);
            return;
        }
        mLogicAction.fastLogin(activity,callBack);
    }

    /**
     * Only the callback is checked here; userInfo may be null and is passed on unchanged to
     * LogicAction.regist.
     */
    @Override
    public void regist(UserInfo userInfo, UnionCallBack callBack) {
        if (callBack == null) {
            String message = "UnionCallBack can not be null.";
            throw new RuntimeException(message);
        }
        mLogicAction.regist(userInfo, callBack);
    }

    /**
     * Only the callback is checked; token and context go to LogicAction.getUserInfo unchanged.
     */
    @Override
    public void getUserInfo(String token, UnionCallBack<UserCenter> callBack,Context context) {
        if (callBack == null) {
            String message = "UnionCallBack can not be null.";
            throw new RuntimeException(message);
        }

        mLogicAction.getUserInfo(token, callBack,context);
    }


    /**
     * Count of order-status polls. onLoginRsp loads it from "any_ration_times", each timer finish
     * in rotationOrderStatus increments it, and upAllPurchase stops rescheduling once it is above
     * 20.
     */
    private static int times = 1;
    /**
     * Shared floating-window adapter, created in login or onLoginRsp, shown and hidden by the
     * lifecycle hooks, and released in onDestroy.
     */
    public static UserCenterAdapter mUserCenterAdpater;
    /**
     * Holds the timer most recently built by rotationOrderStatus; each new poll replaces the
     * reference.
     */
    private static CountDownTimer countDownTimer;
    /**
     * Handles a confirmed login. It saves the token and ids, hands the user to the floating window
     * and UserManager, and requests a bind-phone check. When byIsEnableKS is on and the TT name
     * and aid are set, it also resumes any pending purchase poll and sends sampled login, purchase
     * or launch events for the selected channel.
     */
    @Override
    public void onLoginRsp(final Context context, UnionUserInfo unionUserInfo) {
        LogUtil.d("UnionSDK onLoginRsp");
        LogUtil.d("UnionSDK UnionUserInfo = " + unionUserInfo);
        // The preference cache is written only when a user object is given; access_token stored
        // here is read back below for the UserInfo token.
        if (unionUserInfo != null){
            PreferenceUtil.putString(context,"access_token", unionUserInfo.getAccess_token());

            PreferenceUtil.putString(context,"username", unionUserInfo.getUnion_user_account());
            PreferenceUtil.putString(context,"solnevik_user_id", unionUserInfo.getUnion_user_id());
            PreferenceUtil.putBoolean(context,"is_login", true);

        }
        // Replaces the account name with what UserDao.findPassword returns for "cur". The adapter,
        // mUserInfo and the login event below all see that local value rather than the one in the
        // response.
        unionUserInfo.setUnion_user_account(UserDao.getInstance(context.getApplicationContext()).findPassword("cur"));
        Log.e("UnionSDK onLoginRsp","mUserCenterAdpater"+mUserCenterAdpater);
        if (mUserCenterAdpater == null) {
            mUserCenterAdpater = new UserCenterAdapter(context);
        }
        // The adapter gets the user before the window is shown. runOnUiThread needs an Activity,
        // so context must be one, or the cast below throws ClassCastException.
        mUserCenterAdpater.setUserInfo(unionUserInfo);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("UnionSDK onLoginRsp","mUserCenterAdpater2"+mUserCenterAdpater);
                mUserCenterAdpater.showFloatWindow();

            }
        });
        // From here on pay() validates against this object and rotationOrderStatus polls with it.
        mUserInfo = unionUserInfo;
        UserManager.getInstance().setUserInfo(mUserInfo);

        UserInfo userInfo = new UserInfo();

        userInfo.setUserAccount(unionUserInfo.getUnion_user_account());

        userInfo.setUid(unionUserInfo.getUnion_user_id());
        userInfo.setToken(PreferenceUtil.getString(context,"access_token"));
        // A null callback means the bind-phone result is not reported back to this method.
        mLogicAction.checkBindTel(unionUserInfo.getAccess_token(),unionUserInfo.getUnion_user_id(), null,context);

        Log.e("UnionSDK onLoginRsp","mUserCenterAdpater3"+mUserCenterAdpater);
        mUserCenterAdpater.showFloatWindow();
        // All channel reporting below needs this flag plus a TT name and aid that are neither null
        // nor the literal text "null".
        final boolean isEnable = PreferenceUtil.getBoolean(context, "byIsEnableKS");

        if (isEnable && SdkInfo.getInstance().getTtName() != null&&!SdkInfo.getInstance().getTtName().equals("null")&& SdkInfo.getInstance().getTtAid() != null&&!SdkInfo.getInstance().getTtAid().equals("null")){
            LogUtil.e( "TTName=="+SdkInfo.getInstance().getTtName()+"===TTAdid=="+SdkInfo.getInstance().getTtAid());
            // With byChannelLog set, the login is also uploaded through
            // AccountManager.channelUploadLog with code 4 and the user id. onCreate uses 2,
            // uploadRegister 3 and the purchase paths 5. Upload failures are ignored.
            if (PreferenceUtil.getBoolean(UnionApplication.getContext(), "byChannelLog")){
                AccountManager accountManager = new AccountManager();
                accountManager.channelUploadLog(SdkInfo.getInstance().getTtAid(), 4,unionUserInfo.getUnion_user_id(), "", new UnionCallBack() {
                    @Override
                    public String onSuccess(Object resJson) {
                        LogUtil.d("ChannelAction onCreate Channel Login===" + SdkInfo.getInstance().getTtAid()+",上报成功");
                        return "";
                    }

                    @Override
                    public void onFailure(String errorMsg) {

                    }
                });
            }
            // The TT name picks the channel. For example, "abc" gives one element and takes the
            // default GameReportHelper branch, while "abc,UC" gives chanary[1] = "UC". A name with
            // no second part never reaches the chanary[1] checks, because the length is tested
            // first.
            String[] chanary = SdkInfo.getInstance().getTtName().split(",");

            // Clears the marker that onDestroy sets to "any_onDestroy".
            PreferenceUtil.putString(context, "any_onDestroy", "");

            // Resumes a purchase poll left from an earlier run. A stored count of 1 to 19 calls
            // upAllPurchase, while 0 (nothing pending, or already reported) and 20 or more skip
            // it.
            times = PreferenceUtil.getInt(context, "any_ration_times");
            if (times > 0 && times < 20 ) {

                upAllPurchase(context,unionUserInfo);

            }
            if (chanary.length == 1){
                // Sampling gate. The registerrandom draw, an int in 0..99, is persisted and shared
                // with uploadRegister. A draw of 0 is treated as "not drawn yet" and redrawn on
                // the next call. With register_rm = 30, draws 0..70 pass, so about 71 of 100
                // devices report.
                int tt_register_rm = PreferenceAnyUtil.getInt(context, "register_rm");
                int randomregister = PreferenceUtil.getInt(context, "registerrandom");
                if (randomregister == 0) {
                    randomregister = (int) (Math.random() * 100);
                    PreferenceUtil.putInt(context, "registerrandom", randomregister);
                    Log.e("=======registerrandom", "" + randomregister);
                }
                Log.e("=======registerrandom", randomregister +"register_rm："+ tt_register_rm);
                LogUtil.d("UnionSDK random registerrandom = "+randomregister+",register_rm = "+ tt_register_rm);
                // A passing device reports the login and user id, then runs the purchase check in
                // upPurchaseToTouTiao.
                if (randomregister <= (100 - tt_register_rm)) {
                    Log.e("=======TTregisterrandom", "数据上报");
                    GameReportHelper.onEventLogin(unionUserInfo.getUnion_user_account(), true);
                    AppLog.setUserUniqueID(unionUserInfo.getUnion_user_id());
                    upPurchaseToTouTiao(context, unionUserInfo);
                }
            }else if (chanary[1].equals("KS")){
            }else if (chanary[1].equals("UC")){
                // Uses the key "activerandom", which is separate from "activeerandom" in onCreate,
                // so the UC launch gate and the onCreate activation gate draw independently.
                int active_rm = PreferenceAnyUtil.getInt(context, "active_rm");
                int randomactive = PreferenceUtil.getInt(context, "activerandom");
                if (randomactive == 0) {
                    randomactive = (int) (Math.random() * 100);
                    PreferenceUtil.putInt(context, "activerandom", randomactive);

                }
                Log.e("=======activerandom", randomactive + "active_rm：" + active_rm);
                LogUtil.d("UnionSDK random activerandom = "+randomactive+",active_rm = "+ active_rm);
                if (randomactive <= (100 - active_rm)) {
                    Log.e("=======UCactiverandom", "数据上报");
                    GismSDK.onLaunchApp();
                }
            }
        }

    }

    /**
     * Looks up the order stored under "any_ration_order" on the server and decides whether to
     * report its purchase now, poll again in 60 seconds, or stop. The amount reported comes from
     * getTTCharge for the current account.
     */
    public void upAllPurchase(final Context context, final UnionUserInfo unionUserInfo) {
        Log.e("======unionsdk", "upAllPurchase");
        Log.e("======unionsdk", "upAllPurchaseUnionUserInfo"+unionUserInfo.toString());
        AccountManager manager = new AccountManager();
        final int charge = manager.getTTCharge(context, unionUserInfo.getUnion_user_account());
        Log.e("======unionsdk", "upAllPurchasecharge:" + charge);
        final String orderNo = PreferenceUtil.getString(context, "any_ration_order");
        Log.e("======unionsdk", "upAllPurchaseany_ration_order:" + orderNo);
        final String[] chanary = SdkInfo.getInstance().getTtName().split(",");

        manager.getOrderStatus(orderNo, new UnionCallBack() {
            @Override
            public String onSuccess(Object resJson) {
                try {
                    JSONObject jsonObject = new JSONObject(resJson.toString());
                    int completed = jsonObject.getInt("completed");
                    jsonObject.getString("completed_at");
                    int isfirst = jsonObject.getInt("is_first");
                    // Example: completed=1 and is_first=1 resets the stored count to 0 and
                    // reports. completed=1 and is_first=0 keeps polling until times passes 20,
                    // then reports, because completed is 1. completed=0 and is_first=0 polls until
                    // times passes 20, then fails the inner test, so nothing is reported and no
                    // poll is scheduled.
                    if ((completed != 0 && isfirst != 0) || times > 20) {
                        if (completed == 1 || isfirst == 1) {
                            // Zeroing the stored count keeps onLoginRsp from starting this poll
                            // again on later logins.
                            PreferenceUtil.putInt(context, "any_ration_times", 0);
                            int tt_pay_rm = PreferenceAnyUtil.getInt(UnionApplication.getContext(), "pay_rm");
                            // Shares the persisted "payrandom" draw with upPurchaseToTouTiao, but
                            // this test is strict: with pay_rm = 20, draws 0..79 pass here, while
                            // 0..80 pass there.
                            int payrandom = PreferenceUtil.getInt(context, "payrandom");
                            if (payrandom == 0) {
                                payrandom = (int) (Math.random() * 100);
                                PreferenceUtil.putInt(context, "payrandom", payrandom);
                            }
                            Log.e("=======payrandom", "" + payrandom);
                            LogUtil.d("UnionSDK random payrandom = "+payrandom+",pay_rm = "+ tt_pay_rm);
                            if (payrandom <( 100 - tt_pay_rm) ) {
                                Log.e("=======TTpayrandom", "数据上报");
                                if (PreferenceUtil.getBoolean(UnionApplication.getContext(), "byChannelLog")){
                                    AccountManager accountManager = new AccountManager();
                                    accountManager.channelUploadLog(SdkInfo.getInstance().getTtAid(), 5,"", charge+"", new UnionCallBack() {
                                        @Override
                                        public String onSuccess(Object resJson) {
                                            LogUtil.d("ChannelAction onCreate ChannelPurchase===" + SdkInfo.getInstance().getTtAid()+",上报成功");
                                            return "";
                                        }

                                        @Override
                                        public void onFailure(String errorMsg) {

                                        }
                                    });
                                }
                                Log.e("=======PayTTpayrandom", "" + payrandom);
                                // Sends the purchase event to the channel SDK chosen from the same
                                // split TT name.
                                uploadOtherChannel(chanary, payrandom, charge, unionUserInfo);
                            }
                        }

                    }  else {
                        Log.e("======unionsdk", "upAllPurchasetimes:" + times);
                        // Schedules the next check in 60 seconds and stores the current count, so
                        // a later onLoginRsp can resume the poll if the app is closed first.
                        rotationOrderStatus(context,60);

                        PreferenceUtil.putInt(context, "any_ration_times", times);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        }, context);

    }

    /**
     * Sends one purchase event with the charge. With no TT name given, it sends a single-element
     * GameReportHelper event with fixed item arguments; otherwise it uses TurboAgent for "KS", a
     * Gism pay event for "UC", and a Baidu log with value and outer_action_id for "BD". Without a
     * TT name or aid, it falls back to GDTAction with the same JSON shape, but only when
     * "anyGdtDId" is non-empty.
     */
    private void uploadOtherChannel(String[] chanary, int payrandom, int charge, UnionUserInfo unionUserInfo) {
        if (SdkInfo.getInstance().getTtName() != null&&!SdkInfo.getInstance().getTtName().equals("null")&& SdkInfo.getInstance().getTtAid() != null&&!SdkInfo.getInstance().getTtAid().equals("null")){
            if (chanary.length == 1) {
                Log.e("=======PayTTpayrandom", "" + payrandom);
                GameReportHelper.onEventPurchase("tt", "元宝", "1", 60, "ali", "¥", true, charge);
            }else if (chanary[1].equals("KS")) {
                Log.e("=======Paykspayrandom", "" + payrandom);
                TurboAgent.onPay(charge);
            }else if (chanary[1].equals("UC")) {
                Log.e("=======Payucpayrandom", "" + payrandom);
                PayGismEvent.Builder builder = GismEventBuilder.onPayEvent();
                builder.isPaySuccess(true);
                builder.payAmount(charge);
                GismSDK.onEvent(builder.build());
            }else if (chanary[1].equals("BD")) {
                // A JSONException from put is only printed, so the log is still sent with whatever
                // keys were added.
                JSONObject data = new JSONObject();
                try {
                    data.put("value", charge);
                    data.put("outer_action_id", unionUserInfo.getUnion_user_id());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("=======Paybdpayrandom", "" + payrandom);
                Baidu.uploadLog(Baidu.PURCHASE,data);
            }
        }else{
            if (!TextUtils.isEmpty(PreferenceAnyUtil.getString(UnionApplication.getContext(), "anyGdtDId"))) {
                Log.e("=======Paygdtpayrandom", "" + payrandom);
                JSONObject valJson = new JSONObject();
                try {
                    valJson.put("value", charge);
                    valJson.put("outer_action_id", unionUserInfo.getUnion_user_id());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GDTAction.logAction("PURCHASE",valJson);
            }
        }
    }

    /**
     * Runs one countdown of interval seconds. Its ticks only log, and when it finishes it re-runs
     * upAllPurchase with mUserInfo and then increments times. The timer is created inside
     * runOnUiThread, so its callbacks arrive on the main thread; context must be an Activity for
     * the cast.
     */
    public void rotationOrderStatus(final Context context, final long interval){
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 倒计时 interval 秒，每秒一次
                countDownTimer = new CountDownTimer(interval * 1000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        LogUtil.d("auth_identity onTick: millisUntilFinished=" + millisUntilFinished);
                    }

                    @Override
                    public void onFinish() {
                        upAllPurchase(context,mUserInfo);

                        Log.e("======unionsdk", "rotationOrderStatusmUserInfo:" + mUserInfo.toString());
                        times++;
                    }
                };
                //启动倒计时
                countDownTimer.start();

            }
        });

    }

    /**
     * Reports a purchase at most once per account. It needs the shared payrandom draw to pass
     * (payrandom <= 100 - pay_rm), no earlier report for the account, a server-side rm above 0 and
     * a registration date of today. Then it uploads code 5 when byChannelLog is set, sends the
     * purchase event and marks the account with setRegisterBefore.
     */
    public void upPurchaseToTouTiao(final Context context, final UnionUserInfo unionUserInfo) {
        AccountManager accountManager = new AccountManager();
        final boolean isTodayRegister = accountManager.findRegisterTimeIsToday(context, unionUserInfo.getUnion_user_account());
        LogUtil.d("upPurchaseToTouTiao isTodayRegister = "+isTodayRegister);
        boolean isNotUpdateBefore = !accountManager.findRegisterBefore(context, unionUserInfo.getUnion_user_account());
        LogUtil.d("upPurchaseToTouTiao isNotUpdateBefore = "+isNotUpdateBefore);
        final int charge = accountManager.getTTCharge(context, unionUserInfo.getUnion_user_account());
        int tt_pay_rm = PreferenceAnyUtil.getInt(context, "pay_rm");
        int payrandom = PreferenceUtil.getInt(context, "payrandom");
        if (payrandom == 0) {
            payrandom = (int) (Math.random() * 100);
            PreferenceUtil.putInt(context, "payrandom", payrandom);

        }
        Log.e("=======payrandom", payrandom+ "pay_rm:" + tt_pay_rm);
        LogUtil.d("UnionSDK random payrandom = "+payrandom+",pay_rm = "+ tt_pay_rm);
        if (isNotUpdateBefore && payrandom <= (100 - tt_pay_rm)) {
            Log.e("=======TTpayrandom", "数据上报,pay_rm = "+tt_pay_rm);
            //先去验证数据上报
            accountManager.getUserInfo(unionUserInfo.getAccess_token(), new UnionCallBack<UserCenter>() {
                @Override
                public String onSuccess(UserCenter resJson) {
                    if (resJson.getRm() > 0) {
                        if (isTodayRegister && isNotUpdateBefore) {//注册时间为当天  且RM不为0且今天没有上报过
                            if (PreferenceUtil.getBoolean(UnionApplication.getContext(), "byChannelLog")){
                                AccountManager accountManager = new AccountManager();
                                accountManager.channelUploadLog(SdkInfo.getInstance().getTtAid(), 5,"", charge+"", new UnionCallBack() {
                                    @Override
                                    public String onSuccess(Object resJson) {
                                        LogUtil.d("ChannelAction onCreate Channel Purchase===" + SdkInfo.getInstance().getTtAid()+",上报成功");
                                        return "";
                                    }

                                    @Override
                                    public void onFailure(String errorMsg) {

                                    }
                                });
                            }
                            Log.e("=======UnionTpayrandom", "数据上报");
                            GameReportHelper.onEventPurchase("tt", "元宝", "1", 60, "ali", "¥", true, charge);
                            // Marking the account makes findRegisterBefore true, which blocks this
                            // path on every later login.
                            accountManager.setRegisterBefore(context, unionUserInfo.getUnion_user_account());
                        }
                    }
                    return null;
                }

                @Override
                public void onFailure(String errorMsg) {

                }
            }, context);
        }
    }

    /**
     * Passes the caller's callback straight to LogicAction.checkBindTel, unlike onLoginRsp, which
     * passes null.
     */
    @Override
    public void onCheckBindPhone(String token, String uid, UnionCallBack unionCallBack, Context context) {
        mLogicAction.checkBindTel(token,uid,unionCallBack,context);
    }

    /**
     * Init state is read from LogicAction, which sets it through its init path.
     */
    @Override
    public boolean isInited() {
        return mLogicAction.isSDKInit();
    }


    /**
     * Clears the red-packet id and the role and server keys that pay() stores. Outside web H5 mode
     * it logs out through the wrapper registered by setLogoutCallBack. In H5 mode it uses the
     * first callback argument, so the caller must pass at least one there.
     */
    @Override
    public void logout(Context context,UnionCallBack... callBack) {
        PreferenceAnyUtil.putString(context, "red_packet_id", "");
        PreferenceUtil.putString(context, "rolename","");
        PreferenceUtil.putString(context, "roleid","");
        PreferenceUtil.putString(context, "server_id","");
        boolean isWebH5App = PreferenceUtil.getBoolean(context, "isWebH5App");
        if (!isWebH5App){
            mLogicAction.logout(context,sLogoutInnerCallback);
            Log.e("=====sdk1 logout",""+sLogoutInnerCallback);
        }else{
            mLogicAction.logout(context,callBack[0]);
        }

    }

    /**
     * Checks the request, then pays through LogicAction with the stored user. For PayInfo, a null
     * or zero field is only logged and payment goes on. For mUserInfo, a null field aborts with
     * onFailure. The role, role id and server id are saved before the call so that logout can
     * clear them.
     */
    @Override
    public void pay(Context context,PayInfo payInfo, UnionCallBack callBack) {
        LogUtil.d("UnionSDK pay");
        LogUtil.d("setUserInfo = " + mUserInfo);
        LogUtil.d("payInfo = " + payInfo);

        // The wrapper is stored before the null check, so a null-context failure is reported
        // through it instead of the raw callback.
        sPayInnerCallback = new PayManager.PayInnerCallback(callBack);

        if (callBack == null) {
            String message = "UnionSDK pay fail,UnionCallBack can not be null";
            throw new RuntimeException(message);
        }

        if (context == null) {
            String message = "UnionSDK pay fail,context can not be null";
            LogUtil.e(message);
            sPayInnerCallback.onFailure(message);
            return;
        }

        Class clasz = payInfo.getClass();
        Field[] fields = clasz.getDeclaredFields();

        for (Field field : fields) {
            field.setAccessible(true);
            try {
                // union_extend and pay_type are exempt from the check; for the other fields, a bad
                // value is only written to the log.
                if (!field.getName().equals("union_extend")&&!field.getName().equals("pay_type") && !field.isSynthetic()) {

                    if (field.get(payInfo) == null) {
                        String message = field.getName() + " can not be " + field.get(payInfo);
                        LogUtil.e(message);
                    } else if (field.get(payInfo).getClass().getName().equals("java.lang.Integer") && (Integer) field.get(payInfo) == 0) {
                        String message = field.getName() + " can not be " + field.get(payInfo);
                        LogUtil.e(message);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        Class clasz2 = mUserInfo.getClass();
        Field[] fields2 = clasz2.getDeclaredFields();

        for (Field field : fields2) {
            field.setAccessible(true);
            try {
                // union_app_id and union_channel may be null. Any other null field, such as a
                // missing token, stops the payment with a message naming that field.
                if (!field.getName().equals("union_app_id")&&!field.getName().equals("union_channel")) {

                    if (!field.isSynthetic() && (field.get(mUserInfo) == null)) {
                        String message = field.getName() + " can not be " + field.get(mUserInfo);
                        LogUtil.e(message);
                        LogUtil.e("获取用户token失败，请检查登录校验后是否调用LoginRsp接口");
                        sPayInnerCallback.onFailure(message);
                        return;
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // These keys ("rolename", "roleid") differ from the "role_name" and "role_id" keys that
        // redPacket writes, so the two sets are stored separately.
        PreferenceUtil.putString(context, "rolename", payInfo.getRole_name());
        PreferenceUtil.putString(context, "roleid", payInfo.getRole_id());
        PreferenceUtil.putString(context, "server_id", payInfo.getServer_id());

        mLogicAction.pay(context,mUserInfo, payInfo, callBack);
    }

    /**
     * A null exitCallBack throws. A null context calls onContinueGame instead of a failure, so the
     * game keeps running; otherwise LogicAction.exit takes over.
     */
    @Override
    public void exit(Context context, ExitCallBack exitCallBack) {
        LogUtil.d("UnionSDK exit");
        sExitInnerCallback = mLogicAction.new ExitInnerCallback(exitCallBack);

        if (exitCallBack == null) {
            String message = "UnionSDK exit fail,UnionCallBack can not be null";
            throw new RuntimeException(message);
        }

        if (context == null) {
            String message = "UnionSDK exit fail,context can not be null";
            LogUtil.e(message);
            sExitInnerCallback.onContinueGame();
            return;
        }
        mLogicAction.exit(context);
    }

    /**
     * Activation gate: the persisted "activeerandom" draw passes when it is <= 100 - active_rm and
     * the flag and TT config are valid. For example, active_rm = 0 lets every draw pass. Passing
     * devices upload code 2 when byChannelLog is set; only "KS" sends an SDK event here, while
     * "UC" and "BD" send nothing in this hook.
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        LogUtil.d("UnionSDK onCreate");
        boolean isEnable = PreferenceUtil.getBoolean(activity, "byIsEnableKS");

        int tt_active_rm = PreferenceAnyUtil.getInt(activity, "active_rm");
        int randomactive = PreferenceUtil.getInt(activity, "activeerandom");
       if (randomactive == 0) {
            randomactive = (int) (Math.random() * 100);
            PreferenceUtil.putInt(activity, "activeerandom", randomactive);
        }
        Log.e("=======activeerandom", ""+randomactive);
        LogUtil.d("UnionSDK random activeerandom = "+randomactive+",active_rm = "+ tt_active_rm);
       if (randomactive <= (100 - tt_active_rm) && isEnable && SdkInfo.getInstance().getTtName() != null&&!SdkInfo.getInstance().getTtName().equals("null")&&SdkInfo.getInstance().getTtAid() != null&&!SdkInfo.getInstance().getTtAid().equals("null")) {
            Log.e("=======activeerandom", "数据上报");
            if (PreferenceUtil.getBoolean(UnionApplication.getContext(), "byChannelLog")){
                AccountManager accountManager = new AccountManager();
                accountManager.channelUploadLog(SdkInfo.getInstance().getTtAid(), 2,"", "", new UnionCallBack() {
                    @Override
                    public String onSuccess(Object resJson) {
                        LogUtil.d("ChannelAction onCreate ChannelActive===" + SdkInfo.getInstance().getTtAid()+",上报成功");
                        return "";
                    }

                    @Override
                    public void onFailure(String errorMsg) {

                    }
                });
            }

            String[] chanary = SdkInfo.getInstance().getTtName().split(",");
            if (chanary.length != 1){
                if (chanary[1].equals("KS")){
                    Log.e("=======KSUnionSDK", "数据上报" +",active_rm = "+ tt_active_rm);
                    TurboAgent.onAppActive();
                }else if(chanary[1].equals("UC")){

                } else if (chanary[1].equals("BD")) {
                }

            }
        }

    }

    /**
     * Reports a new registration, gated by the same "registerrandom" draw that onLoginRsp uses, so
     * one device gets the same pass or fail result in both places for a given register_rm. The
     * channel is chosen from the TT name: GameReportHelper when there is no second part, otherwise
     * TurboAgent for "KS", a Gism register event of type "mobile" for "UC", or a Baidu REGISTER
     * log for "BD".
     */
    public void uploadRegister(Context context, String userAccount) {

        LogUtil.d("UnionSDK uploadRegister");
        final boolean isEnable = PreferenceUtil.getBoolean(context, "byIsEnableKS");
        int tt_register_rm = PreferenceAnyUtil.getInt(context, "register_rm");
        int registerrandom = PreferenceUtil.getInt(context, "registerrandom");
        if (registerrandom == 0) {
            registerrandom = (int) (Math.random() * 100);
            PreferenceUtil.putInt(context, "registerrandom", registerrandom);

        }
        Log.e("=======registerrandom", ""+registerrandom);
        LogUtil.d("UnionSDK random registerrandom = "+registerrandom+",register_rm = "+ tt_register_rm);
        if (registerrandom <= (100 - tt_register_rm) && isEnable && SdkInfo.getInstance().getTtName() != null&&!SdkInfo.getInstance().getTtName().equals("null")&&SdkInfo.getInstance().getTtAid() != null&&!SdkInfo.getInstance().getTtAid().equals("null")) {

            Log.e("=======registerrandom", "数据上报");
            if (PreferenceUtil.getBoolean(UnionApplication.getContext(), "byChannelLog")){
                AccountManager accountManager = new AccountManager();
                accountManager.channelUploadLog(SdkInfo.getInstance().getTtAid(), 3,userAccount, "", new UnionCallBack() {
                    @Override
                    public String onSuccess(Object resJson) {
                        LogUtil.d("ChannelAction onCreate ChannelRegister===" + SdkInfo.getInstance().getTtAid()+",上报成功");
                        return "";
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        LogUtil.d("ChannelAction onCreate ChannelRegister===" + SdkInfo.getInstance().getTtAid()+",上报失败"+errorMsg);
                    }
                });
            }
            String[] chanary = SdkInfo.getInstance().getTtName().split(",");
            if (chanary.length == 1){
                Log.e("=======TTUnionSDK", "数据上报" +",registerrandom = "+ registerrandom);
                GameReportHelper.onEventRegister("solnevik", true);
            }else{
                if (chanary[1].equals("KS")){
                    LogUtil.d("UnionSDK uploadRegister KS");
                    Log.e("=======KSUnionSDK", "数据上报" +",registerrandom = "+ registerrandom);
                    TurboAgent.onRegister();
                }else if(chanary[1].equals("UC")){
                    Log.e("=======UCUnionSDK", "数据上报" +",registerrandom = "+ registerrandom);
                    // 上报注册结果与注册类型
                    GismSDK.onEvent(GismEventBuilder.onRegisterEvent().isRegisterSuccess(true).registerType("mobile").build());
                }
                // This is a separate if, not an else-if, but chanary[1] cannot equal both "UC" and
                // "BD", so at most one channel event fires.
                if (chanary[1].equals("BD")) {
                    Log.e("=======BDUnionSDK", "数据上报" +",registerrandom = "+ registerrandom+ chanary[0]);
                    Baidu.uploadLog(Baidu.REGISTER,null);
                }

            }
        }
    }


    /**
     * Under the same flag and TT config checks, only "UC" does anything here: it reports app exit
     * through GismSDK.onExitApp.
     */
    public void uploadexitUc(Context context) {

        LogUtil.d("UnionSDK uploadRegister");
        final boolean isEnable = PreferenceUtil.getBoolean(context, "byIsEnableKS");

        if (isEnable && SdkInfo.getInstance().getTtName() != null&&!SdkInfo.getInstance().getTtName().equals("null")&&SdkInfo.getInstance().getTtAid() != null&&!SdkInfo.getInstance().getTtAid().equals("null")) {
            String[] chanary = SdkInfo.getInstance().getTtName().split(",");
            if (chanary.length != 1){
                if (chanary[1].equals("KS")){
                }else if(chanary[1].equals("UC")){
                    LogUtil.d("UnionSDK uploadexitUc");
                    GismSDK.onExitApp();
                }

            }
        }
    }

    @Override
    public void onStart(Activity activity) {
        LogUtil.d("UnionSDK onStart");
    }

    /**
     * Example: "abc~1,xyz" splits into "abc" and "1,xyz", then into "1" and "xyz"; mark 1 gives
     * true. A token without "~" is stored as access_token and gives false. A non-numeric first
     * part makes Integer.parseInt throw NumberFormatException.
     */
    private boolean isJuheSdkYYbAccount(String token) {
        boolean isYYB = false;
        String[] split = token.split("~");
        if (split.length > 1) {
            String openId = split[1];
            String[] newAccounts = openId.split(",");
            // "~" 之后的首段标记为 0 或 1 时视为该类账号
            if (newAccounts.length > 1) {
                int mark = Integer.parseInt(newAccounts[0]);
                if (mark == 0 || mark == 1) {
                    isYYB = true;
                }
            }
        } else {
            PreferenceUtil.putString(UnionApplication.getContext(), "access_token", token);
        }
        return isYYB;
    }

    /**
     * Sends the page-resume event for "KS" and re-shows the floating window only while is_login is
     * set and an adapter exists. onDestroy clears that flag, so after a restart the window waits
     * for the next onLoginRsp.
     */
    @Override
    public void onResume(Activity activity) {
        LogUtil.d("UnionSDK onResume");
        final boolean isEnable = PreferenceUtil.getBoolean(activity, "byIsEnableKS");

        if (isEnable && SdkInfo.getInstance().getTtName() != null&&!SdkInfo.getInstance().getTtName().equals("null")&&SdkInfo.getInstance().getTtAid() != null&&!SdkInfo.getInstance().getTtAid().equals("null")) {

            String[] chanary = SdkInfo.getInstance().getTtName().split(",");
            if (chanary.length != 1){
                if (chanary[1].equals("KS")){
                    TurboAgent.onPageResume(activity);
                }else if(chanary[1].equals("UC")){
                }

            }
        }

        Log.e("=======unionsdk", "onResume"+PreferenceUtil.getBoolean(activity.getApplicationContext(),"is_login")+" "+mUserCenterAdpater);
        if (PreferenceUtil.getBoolean(activity.getApplicationContext(),"is_login") && mUserCenterAdpater!= null) {
            mUserCenterAdpater.showFloatWindow();
        }
    }

    /**
     * Mirrors onResume: sends the page-pause event for "KS" and hides the window whenever an
     * adapter exists.
     */
    @Override
    public void onPause(Activity activity) {
        LogUtil.d("UnionSDK onPause");
        final boolean isEnable = PreferenceUtil.getBoolean(activity, "byIsEnableKS");

        if (isEnable && SdkInfo.getInstance().getTtName() != null&&!SdkInfo.getInstance().getTtName().equals("null")&&SdkInfo.getInstance().getTtAid() != null&&!SdkInfo.getInstance().getTtAid().equals("null")) {
            String[] chanary = SdkInfo.getInstance().getTtName().split(",");
            if (chanary.length != 1){
                if (chanary[1].equals("KS")){
                    TurboAgent.onPagePause(activity);
                }else if(chanary[1].equals("UC")){
                }

            }
        }
        if (mUserCenterAdpater != null) {
            mUserCenterAdpater.hideFloatWindow();
        }
    }


    /**
     * Only hiding is handled; passing true does nothing here, since showing happens through
     * onLoginRsp and onResume.
     */
    @Override
    public void showOrHideFloatWindow(boolean showOrHide) {
        LogUtil.d("UnionSDK onPause");
        if (!showOrHide) {
            if (mUserCenterAdpater != null) {
                mUserCenterAdpater.hideFloatWindow();
            }
        }
    }

    @Override
    public void onStop(Activity act) {
        LogUtil.d("UnionSDK onStop");
    }

    /**
     * Clearing is_login stops onResume from showing the window until the next login. The
     * any_onDestroy marker written here is reset by onLoginRsp.
     */
    @Override
    public void onDestroy(Activity activity) {
        LogUtil.d("UnionSDK onDestroy");
        PreferenceUtil.putBoolean(activity.getApplicationContext(),"is_login",false);

        if (mUserCenterAdpater != null) {
            mUserCenterAdpater.release();
        }
        PreferenceUtil.putString(activity,"any_onDestroy","any_onDestroy");
    }

    @Override
    public void onRestart(Activity activity) {
        LogUtil.d("UnionSDK onRestart");
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Results are forwarded only once login or onLoginRsp has created the adapter; before that
     * they are dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("UnionSDK onActivityResult");

        if (mUserCenterAdpater != null) {
            mUserCenterAdpater.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Stores the role and server details under keys that logout and pay do not touch, so they
     * persist after logout.
     */
    public void redPacket(final Activity context, final UnionRoleInfo unionRoleInfo) {
        PreferenceUtil.putString(context, "server_id",unionRoleInfo.getServer_id());
        PreferenceUtil.putString(context, "server_name",unionRoleInfo.getServer_name());
        PreferenceUtil.putString(context, "role_id",unionRoleInfo.getRole_id());
        PreferenceUtil.putString(context, "role_name",unionRoleInfo.getRole_name());
        PreferenceUtil.putString(context, "role_level",unionRoleInfo.getRole_level());
        Log.e("=======redPacketdata","server_id"+unionRoleInfo.getServer_id()+"server_name"+unionRoleInfo.getServer_name()+"role_id"+unionRoleInfo.getRole_id()+"role_name"+unionRoleInfo.getRole_name()+"role_level"+unionRoleInfo.getRole_level());
    }

}
