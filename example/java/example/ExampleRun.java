/*
 * Runs the example end to end under Robolectric: it points the application at a StandInServer,
 * builds the game activity, then builds each screen the game starts by hand and feeds it the
 * player's input. waitFor ties the steps together by idling the main looper until the next
 * expected activity or dialog appears. The server is stopped in finally, so it stops even when a
 * step times out.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solnevik.core.server.pay.PayManager;
import com.solnevik.ui.Js.PayJsInterface;
import com.solnevik.ui.pay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.Supplier;

import standin.PaymentAppActivity;
import standin.StandInServer;

/**
 * Hosts ExampleGameActivity under Robolectric against the stand-in server, and plays the
 * player: taps WeChat Pay on the pay page, lets the stand-in payment app answer, confirms exit.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer();
        Application app = RuntimeEnvironment.getApplication();
        // The URL goes into the application's manifest metadata before the activity is built,
        // because the activity's onCreate already makes the first SDK call.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("solnevik_server_url", server.url());
        try {
            Activity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            Intent payScreen = waitFor(() -> shadowOf(game).getNextStartedActivity());
            PayActivity pay = Robolectric.buildActivity(PayActivity.class, payScreen).setup().get();
            WebView page = (WebView) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
            System.out.println("pay screen -> " + shadowOf(page).getLastLoadedUrl());
            ((PayJsInterface) shadowOf(page).getJavascriptInterface("UnionSDK")).pay(1);
            // getNextStartedActivityForResult removes each intent it returns, so launches with
            // another request code are dropped and the wait goes on until one with
            // PayManager.REQUEST_PAY appears.
            ShadowActivity.IntentForResult toPaymentApp = waitFor(() -> {
                ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
                return started == null || started.requestCode == PayManager.REQUEST_PAY ? started : null;
            });
            // The payment activity gets a copy of the intent, and its result code and data are
            // handed back to the pay screen as if it had finished.
            ShadowActivity paymentApp = shadowOf(Robolectric.buildActivity(PaymentAppActivity.class, new Intent(toPaymentApp.intent)).setup().get());
            shadowOf(pay).receiveResult(toPaymentApp.intent, paymentApp.getResultCode(), paymentApp.getResultIntent());
            AlertDialog exit = waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
            exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server.stop();
        }
    }

    /**
     * Each try idles the main looper so posted callbacks run, then asks step for a value; 2000
     * tries with 5 ms sleeps allow about 10 seconds before it fails.
     */
    private static <T> T waitFor(Supplier<T> step) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = step.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("the example stopped");
    }
}
