/*
 * Drives the SDK through one full session as a chain of callbacks: onCreate starts init, and each
 * success starts the next call (regist, login, onLoginRsp with pay, then exit), with onExit
 * finishing the activity. Every callback is a Printed, so each answer is printed before the next
 * step begins. A failure in init, regist or login is only printed and ends the chain there, while
 * pay goes on to exit whether it succeeds or fails.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.solnevik.core.UnionSDK;
import com.solnevik.core.common.bean.PayInfo;
import com.solnevik.core.common.bean.UnionUserInfo;
import com.solnevik.core.common.bean.UserInfo;
import com.solnevik.core.interfaces.ExitCallBack;
import com.solnevik.core.interfaces.UnionCallBack;
import com.solnevik.core.server.login.LoginResponse;

import org.json.JSONObject;

/**
 * A game's Activity calling the SDK as a game does, printing each answer.
 */
public class ExampleGameActivity extends Activity {
    /**
     * Fixed for the activity's lifetime, so regist and the later login use the same account. The
     * suffix is the clock in milliseconds modulo 100000, so a clock ending in 12345 gives
     * player12345, always in the range 0 to 99999.
     */
    private final String account = "player" + System.currentTimeMillis() % 100000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK's onCreate receives the activity and saved state before any other SDK call, and
        // the logout callback is in place before init starts.
        UnionSDK.getInstance().onCreate(this, savedInstanceState);
        UnionSDK.getInstance().setLogoutCallBack(new Printed<Object>("logout"));
        UnionSDK.getInstance().init(this, new Printed<JSONObject>("init") {
            @Override
            public String onSuccess(JSONObject switches) {
                super.onSuccess(switches);
                UnionSDK.getInstance().regist(user(), new Printed<LoginResponse>("regist") {
                    @Override
                    public String onSuccess(LoginResponse registered) {
                        super.onSuccess(registered);
                        // login starts only after regist has answered with success.
                        login();
                        return null;
                    }
                });
                return null;
            }
        });
    }

    /**
     * Builds a new UserInfo on each call with the same account and password, so regist and login
     * describe one account.
     */
    private UserInfo user() {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserAccount(account);
        userInfo.setPassword("secret42");
        return userInfo;
    }

    private void login() {
        UnionSDK.getInstance().login(this, user(), new Printed<LoginResponse>("login") {
            @Override
            public String onSuccess(LoginResponse response) {
                super.onSuccess(response);
                UnionUserInfo unionUserInfo = new UnionUserInfo();
                // The token, uid and account from the login answer become the UnionUserInfo that
                // is reported back with onLoginRsp.
                unionUserInfo.setAccess_token(response.getToken());
                unionUserInfo.setUnion_user_id(response.getUid());
                unionUserInfo.setUnion_user_account(response.getAccount());
                UnionSDK.getInstance().onLoginRsp(ExampleGameActivity.this, unionUserInfo);
                System.out.println("onLoginRsp -> current account " + unionUserInfo.getUnion_user_account());
                pay();
                return null;
            }
        });
    }

    private void pay() {
        PayInfo payInfo = new PayInfo();
        // The trade number is built from the clock in milliseconds, so each run gets a new one.
        payInfo.setOut_trade_no("game-" + System.currentTimeMillis());
        payInfo.setProduct_id("gem60");
        payInfo.setProduct_desc("60 gems");
        payInfo.setProduct_amount(60);
        payInfo.setTotal_charge(600);
        payInfo.setServer_id("s1");
        payInfo.setRole_id("r1");
        payInfo.setRole_name("Hero");
        UnionSDK.getInstance().pay(this, payInfo, new Printed<Object>("pay") {
            @Override
            public void onFailure(String errorMsg) {
                super.onFailure(errorMsg);
                exit();
            }

            @Override
            public String onSuccess(Object order) {
                super.onSuccess(order);
                exit();
                return null;
            }
        });
    }

    private void exit() {
        UnionSDK.getInstance().exit(this, new ExitCallBack() {
            @Override
            public void onExit() {
                System.out.println("exit -> onExit");
                // Only a confirmed exit closes the activity; continuing the game just prints.
                finish();
            }

            @Override
            public void onContinueGame() {
                System.out.println("exit -> onContinueGame");
            }
        });
    }

    /** Prints what the SDK answered. */
    private static class Printed<T> implements UnionCallBack<T> {
        private final String call;

        Printed(String call) {
            this.call = call;
        }

        @Override
        public String onSuccess(T result) {
            // A LoginResponse prints as its uid and account; any other result prints through
            // string concatenation, so a null result shows as null.
            System.out.println(call + " -> onSuccess: " + (result instanceof LoginResponse
                    ? "uid " + ((LoginResponse) result).getUid() + ", account " + ((LoginResponse) result).getAccount() : result));
            return null;
        }

        @Override
        public void onFailure(String errorMsg) {
            System.out.println(call + " -> onFailure: " + errorMsg);
        }
    }
}
