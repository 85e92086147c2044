package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the payment app (a billing service that can't be had here): it answers the
 * order it was handed as unpaid (RESULT_CANCELED) unless a test's own call sets answerPaid.
 */
public class PaymentAppActivity extends Activity {
    public static boolean answerPaid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (answerPaid && getIntent().hasExtra("order")) {
            setResult(RESULT_OK, new Intent().putExtra("status", "paid"));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
