package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the Ping++ payment SDK's payment screen (billing): no payment channel is reached.
 * It answers its caller with RESULT_OK and the extra "pay_result": "cancel", so nothing is paid.
 * Only a test's own call to answerForTest gives another answer; a "success" answer is first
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
        final String result = answer;
        final String charge = getIntent().getStringExtra(EXTRA_CHARGE);
        if (!"success".equals(result)) {
            answer(result);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                report(charge);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        answer(result);
                    }
                });
            }
        }).start();
    }

    private void answer(String result) {
        Intent data = new Intent();
        // Ping++ also returns error_msg and extra_msg extras, which this stub never sets.
        data.putExtra("pay_result", result);
        setResult(RESULT_OK, data);
        finish();
    }

    /** Posts the charge, marked paid, to its notify_url as a charge.succeeded event. */
    private static void report(String charge) {
        try {
            JSONObject object = new JSONObject(charge);
            object.put("paid", true);
            JSONObject event = new JSONObject();
            event.put("type", "charge.succeeded");
            event.put("data", new JSONObject().put("object", object));
            // Unlike Ping++, where the payment service itself sends this event with a signature
            // header, this post comes from the app and is unsigned.
            HttpURLConnection connection = (HttpURLConnection) new URL(object.getString("notify_url")).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(event.toString().getBytes("UTF-8"));
            out.close();
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            // an unreadable charge or an unreachable service leaves the order unpaid
        }
    }
}
