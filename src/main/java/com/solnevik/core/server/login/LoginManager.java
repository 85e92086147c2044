/*
 * All three flows post to the server. On success, each saves the account and password through
 * UserDao and marks the account current before answering the caller. Register and fast login also
 * stamp today's register date, which plain login leaves alone. Failures pass the server's message
 * through unchanged, and register also triggers UnionSDK's register report.
 */
package com.solnevik.core.server.login;

import android.content.Context;

import com.solnevik.core.UnionSDK;
import com.solnevik.core.common.bean.UserInfo;
import com.solnevik.core.db.UserDao;
import com.solnevik.core.interfaces.UnionCallBack;
import com.solnevik.core.server.ServerClient;
import com.solnevik.core.server.account.AccountManager;
import com.solnevik.core.utils.LogUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Register, login and fast login on the server; each success keeps the account on this device.
 */
public class LoginManager {
    private static LoginManager sInstance;

    /**
     * Created on first use; all callers share this one instance.
     */
    public static LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /**
     * The game's login callback, as UnionSDK keeps it.
     */
    public class LoginInnerCallback implements UnionCallBack<LoginResponse> {
        private final UnionCallBack<LoginResponse> mCallBack;

        public LoginInnerCallback(UnionCallBack<LoginResponse> callBack) {
            mCallBack = callBack;
        }

        @Override
        public String onSuccess(LoginResponse response) {
            LogUtil.d("LoginManager login success,uid = " + response.getUid());
            return mCallBack.onSuccess(response);
        }

        @Override
        public void onFailure(String errorMsg) {
            LogUtil.e("LoginManager login fail," + errorMsg);
            mCallBack.onFailure(errorMsg);
        }
    }

    public void regist(final Context context, final UserInfo userInfo, final UnionCallBack callBack) {
        ServerClient.post("register", account(userInfo), new UnionCallBack<JSONObject>() {
            @Override
            public String onSuccess(JSONObject data) {
                // Saves under the account name in the server's answer, with the password the game
                // sent, before the game hears of the success.
                keep(context, data.optString("account"), userInfo.getPassword(), true);
                // The register report runs before the game's callback, using the account from the
                // game's UserInfo.
                UnionSDK.getInstance().uploadRegister(context, userInfo.getUserAccount());
                return callBack.onSuccess(new LoginResponse(data));
            }

            @Override
            public void onFailure(String errorMsg) {
                callBack.onFailure(errorMsg);
            }
        });
    }

    public void login(Context context, UserInfo userInfo, UnionCallBack<LoginResponse> callBack) {
        final LoginInnerCallback innerCallback = new LoginInnerCallback(callBack);
        // Only the application context is kept for the asynchronous answer, so the calling
        // Activity is not held while the request runs.
        final Context appContext = context.getApplicationContext();
        // Read now, so the saved password is the one that was sent even if userInfo changes before
        // the answer arrives.
        final String password = userInfo.getPassword();
        ServerClient.post("login", account(userInfo), new UnionCallBack<JSONObject>() {
            @Override
            public String onSuccess(JSONObject data) {
                // registered is false, so a login keeps any earlier register date and the same-day
                // check still refers to the day the account was made.
                keep(appContext, data.optString("account"), password, false);
                return innerCallback.onSuccess(new LoginResponse(data));
            }

            @Override
            public void onFailure(String errorMsg) {
                innerCallback.onFailure(errorMsg);
            }
        });
    }

    public void fastLogin(Context context, final UnionCallBack<FastLoginResponse> callBack) {
        final Context appContext = context.getApplicationContext();
        // Sends no parameters; the server makes the account and returns its password, which is
        // kept so the player can log in with it later.
        ServerClient.post("fast_login", new HashMap<String, String>(), new UnionCallBack<JSONObject>() {
            @Override
            public String onSuccess(JSONObject data) {
                FastLoginResponse response = new FastLoginResponse(data);
                keep(appContext, response.getAccount(), response.getPassword(), true);
                return callBack.onSuccess(response);
            }

            @Override
            public void onFailure(String errorMsg) {
                callBack.onFailure(errorMsg);
            }
        });
    }

    /**
     * A null account or password is sent as an empty value by ServerClient.
     */
    private static Map<String, String> account(UserInfo userInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("account", userInfo.getUserAccount());
        params.put("password", userInfo.getPassword());
        return params;
    }

    /**
     * Saves the account and makes it the current one ("cur"); a new account's register date is
     * kept for the same-day purchase report.
     */
    private static void keep(Context context, String account, String password, boolean registered) {
        // The "cur" entry stores the account name in the password slot, so findPassword("cur")
        // answers the current account.
        UserDao.getInstance(context).save(account, password);
        UserDao.getInstance(context).save("cur", account);
        if (registered) {
            new AccountManager().setRegisterTime(context, account);
        }
    }
}
