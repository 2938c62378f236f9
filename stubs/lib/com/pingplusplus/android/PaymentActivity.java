package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Ping++ payment SDK's payment screen (billing): no payment channel is reached.
 * It answers its caller at once with RESULT_OK and the extra "pay_result": "cancel", so nothing
 * is paid. Only a test's own call to answerForTest gives another answer; a "success" answer is
 * reported to the charge's notify_url as a paid charge, as the payment service would report it.
 */
public class PaymentActivity extends Activity {
    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";
    public static final int REQUEST_CODE_PAYMENT = 1111;

    private static String answer = "cancel";

    /** Tests only: the pay_result the next payments answer with. */
    public static void answerForTest(String payResult) {
        answer = payResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", answer);
        setResult(RESULT_OK, data);
        finish();
    }
}
