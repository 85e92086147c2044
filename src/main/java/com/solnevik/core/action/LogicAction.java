/*
 * Carries out UnionSDK's calls. init posts the package name to the server, copies the returned
 * switches into the two preference stores and SdkInfo, starts the channel, and only then answers.
 * The game's callback arrives wrapped in InitInnerCallback, which sets mInited, the only state
 * this class keeps. Login, fast login, registration and user info go to their managers, logout
 * clears the stored session locally, pay opens PayActivity, and exit asks the player in a dialog
 * whose buttons answer through UnionSDK.sExitInnerCallback. The three inner callbacks log and pass
 * each answer through to the game's callback unchanged.
 */
package com.solnevik.core.action;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.solnevik.anycore.otherchannel.Baidu;
import com.solnevik.core.UnionApplication;
import com.solnevik.core.UnionSDK;
import com.solnevik.core.common.bean.PayInfo;
import com.solnevik.core.common.bean.SdkInfo;
import com.solnevik.core.common.bean.UnionUserInfo;
import com.solnevik.core.common.bean.UserInfo;
import com.solnevik.core.interfaces.ExitCallBack;
import com.solnevik.core.interfaces.UnionCallBack;
import com.solnevik.core.res.UIManager;
import com.solnevik.core.server.ServerClient;
import com.solnevik.core.server.account.AccountManager;
import com.solnevik.core.server.account.UserCenter;
import com.solnevik.core.server.login.FastLoginResponse;
import com.solnevik.core.server.login.LoginManager;
import com.solnevik.core.server.login.LoginResponse;
import com.solnevik.core.usercenter.UserManager;
import com.solnevik.core.utils.LogUtil;
import com.solnevik.core.utils.PreferenceAnyUtil;
import com.solnevik.core.utils.PreferenceUtil;
import com.solnevik.ui.pay.PayActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * What UnionSDK's calls do: the server requests, the dialogs and the pay screen.
 */
public class LogicAction {
    /**
     * Set to true only in InitInnerCallback.onSuccess and never reset here, so a failed init
     * leaves it false and a later success still sets it.
     */
    private boolean mInited = false;

    /**
     * An inner class, so onSuccess can write the enclosing mInited; it must be created from the
     * same LogicAction whose isSDKInit is asked. It sets the flag before calling the game, so
     * isSDKInit is already true inside the game's onSuccess.
     */
    public class InitInnerCallback implements UnionCallBack<JSONObject> {
        private final UnionCallBack<JSONObject> mCallBack;

        public InitInnerCallback(UnionCallBack<JSONObject> callBack) {
            mCallBack = callBack;
        }

        @Override
        public String onSuccess(JSONObject result) {
            mInited = true;
            LogUtil.d("UnionSDK init success");
            return mCallBack.onSuccess(result);
        }

        @Override
        public void onFailure(String errorMsg) {
            mCallBack.onFailure(errorMsg);
        }
    }

    /**
     * Raw UnionCallBack, so any result type passes through; logout in this class answers with the
     * account name as a String.
     */
    public class LogoutInnerCallback implements UnionCallBack {
        private final UnionCallBack mCallBack;

        public LogoutInnerCallback(UnionCallBack callBack) {
            mCallBack = callBack;
        }

        @Override
        public String onSuccess(Object result) {
            LogUtil.d("UnionSDK logout success");
            return mCallBack.onSuccess(result);
        }

        @Override
        public void onFailure(String errorMsg) {
            mCallBack.onFailure(errorMsg);
        }
    }

    public class ExitInnerCallback implements ExitCallBack {
        private final ExitCallBack mCallBack;

        public ExitInnerCallback(ExitCallBack callBack) {
            mCallBack = callBack;
        }

        @Override
        public void onExit() {
            LogUtil.d("UnionSDK exit onExit");
            mCallBack.onExit();
        }

        @Override
        public void onContinueGame() {
            LogUtil.d("UnionSDK exit onContinueGame");
            mCallBack.onContinueGame();
        }
    }

    /**
     * Takes the switches from the server, keeps them under the keys the SDK reads and starts the
     * Baidu channel.
     */
    public void init(Context context, final InitInnerCallback callBack) {
        // The asynchronous callback writes with the application context, which outlives an
        // activity passed in as context.
        final Context appContext = context.getApplicationContext();
        Map<String, String> params = new HashMap<>();
        params.put("package", appContext.getPackageName());
        ServerClient.post("init", params, new UnionCallBack<JSONObject>() {
            @Override
            public String onSuccess(JSONObject data) {
                // The org.json opt methods return false, 0 or an empty string for a missing key,
                // so absent switches are stored as off, zero or empty instead of failing.
                for (String key : new String[]{"byIsEnableKS", "byChannelLog", "isWebH5App"}) {
                    PreferenceUtil.putBoolean(appContext, key, data.optBoolean(key));
                }
                PreferenceUtil.putString(appContext, "byKsRm", data.optString("byKsRm"));
                for (String key : new String[]{"register_rm", "active_rm", "pay_rm", "pay_type"}) {
                    PreferenceAnyUtil.putInt(appContext, key, data.optInt(key));
                }
                PreferenceAnyUtil.putString(appContext, "anyGdtDId", data.optString("anyGdtDId"));
                PreferenceAnyUtil.putString(appContext, "anyGdtDiscount", data.optString("anyGdtDiscount"));
                // A JSON null comes back as the text "null", which the channel checks treat as unset.
                SdkInfo.getInstance().setTtName(data.optString("tt_name", null));
                SdkInfo.getInstance().setTtAid(data.optString("tt_aid", null));
                Baidu.init(appContext);
                Baidu.setBdPrivacyStatus();
                // The game's callback runs only after every key is stored and the channel is
                // started, so it can read them; its return value goes back to ServerClient.
                return callBack.onSuccess(data);
            }

            @Override
            public void onFailure(String errorMsg) {
                LogUtil.e("UnionSDK init fail," + errorMsg);
                // On failure nothing is stored and mInited stays as it was.
                callBack.onFailure(errorMsg);
            }
        });
    }

    public boolean isSDKInit() {
        return mInited;
    }

    public void login(Context context, UserInfo userInfo, UnionCallBack<LoginResponse> callBack) {
        LoginManager.getInstance().login(context, userInfo, callBack);
    }

    public void fastLogin(Context context, UnionCallBack<FastLoginResponse> callBack) {
        LoginManager.getInstance().fastLogin(context, callBack);
    }

    public void regist(UserInfo userInfo, UnionCallBack callBack) {
        // Registration uses UnionApplication's stored context, not a caller's, and that context
        // stays null unless UnionApplication.onCreate has run.
        LoginManager.getInstance().regist(UnionApplication.getContext(), userInfo, callBack);
    }

    public void getUserInfo(String token, UnionCallBack<UserCenter> callBack, Context context) {
        new AccountManager().getUserInfo(token, callBack, context);
    }

    /**
     * Answers the server's bind, 1 when a phone is bound, and the phone; with no callback the
     * answer is only logged.
     */
    public void checkBindTel(String token, String uid, final UnionCallBack callBack, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("uid", uid);
        ServerClient.post("check_bind_phone", params, new UnionCallBack<JSONObject>() {
            @Override
            public String onSuccess(JSONObject data) {
                LogUtil.d("UnionSDK checkBindTel " + data);
                // The whole answer object is forwarded to the callback.
                return callBack == null ? null : callBack.onSuccess(data);
            }

            @Override
            public void onFailure(String errorMsg) {
                LogUtil.e("UnionSDK checkBindTel fail," + errorMsg);
                if (callBack != null) {
                    callBack.onFailure(errorMsg);
                }
            }
        });
    }

    /**
     * Ends the session on this device and answers with the account that logged out.
     */
    public void logout(Context context, UnionCallBack callBack) {
        // The account name is read before the session is cleared, so the answer can still name it;
        // the username entry itself is kept.
        String account = PreferenceUtil.getString(context, "username");
        // The session ends by blanking the stored token, clearing is_login and dropping
        // UserManager's user; the float window is hidden, not removed.
        PreferenceUtil.putString(context, "access_token", "");
        PreferenceUtil.putBoolean(context, "is_login", false);
        UserManager.getInstance().setUserInfo(null);
        if (UnionSDK.mUserCenterAdpater != null) {
            UnionSDK.mUserCenterAdpater.hideFloatWindow();
        }
        // Answers at once with no server call, so callBack must not be null.
        callBack.onSuccess(account);
    }

    public void pay(Context context, UnionUserInfo userInfo, PayInfo payInfo, UnionCallBack callBack) {
        // PayInfo and UnionUserInfo are Serializable, which lets them travel as intent extras; the
        // pay page URL comes from ServerClient.getUrl for pay.
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra(PayActivity.PAY_INFO, payInfo);
        intent.putExtra(PayActivity.PAY_USER_INFO, userInfo);
        intent.putExtra(PayActivity.PAY_URL, ServerClient.getUrl("pay"));
        context.startActivity(intent);
    }

    public void exit(final Context context) {
        // The dialog is not cancelable, so back or an outside tap cannot close it and one of the
        // two buttons always answers. UnionSDK.sExitInnerCallback must be set before exit is
        // called.
        new AlertDialog.Builder(context)
                .setMessage(UIManager.getString(context, "by_exit_message"))
                .setCancelable(false)
                .setPositiveButton(UIManager.getString(context, "by_exit_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The exit upload starts before the game hears onExit.
                        UnionSDK.getInstance().uploadexitUc(context);
                        UnionSDK.sExitInnerCallback.onExit();
                    }
                })
                .setNegativeButton(UIManager.getString(context, "by_exit_continue"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UnionSDK.sExitInnerCallback.onContinueGame();
                    }
                })
                .show();
    }
}
