package cn.raltazo.icareclient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.raltazo.icareclient.bean.OrderDetailBean;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.AsyncHttp;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.PostJsonHandle;

import com.loopj.android.http.RequestParams;
import com.pingplusplus.android.PaymentActivity;

/**
 * Online payment: asks the server for a Ping++ charge of the order and opens the Ping++ payment
 * screen with it; the calling Activity gets the answer in onActivityResult
 * (PaymentActivity.REQUEST_CODE_PAYMENT, extra "pay_result"). Channels: "1" alipay, "2" wx,
 * "3" upacp, "4" cash.
 */
public class PingPayHelper {
    private static final String CHANNEL_CASH = "4";

    /** Pays a new booking, with the coupon accepted for it ("" for none). */
    public static void pay(Context context, String channel, String appointmentId, String couponId, String couponSn) {
        // Here the channel goes straight to pingChannel, so "4" is sent as alipay; there is no
        // cash branch.
        RequestParams params = orderParams(appointmentId);
        params.put("channel", pingChannel(channel));
        params.put("coupon_id", couponId);
        params.put("coupon_sn", couponSn);
        requestCharge(context, HttpAPI.PrepayAppointment, params);
    }

    /** Pays a finished order that was to be paid after the service. */
    public static void pay(final Context context, String channel, OrderDetailBean bean) {
        RequestParams params = orderParams(bean.getAppointmentId());
        // Constant first, so a null channel is not taken for cash.
        if (CHANNEL_CASH.equals(channel)) {
            // cash goes to the nurse: the server is only told
            AsyncHttp.post(context, HttpAPI.PaymentOffline, params, new PostJsonHandle(context) {
                @Override
                public void onDo(int status, String info, String data) {
                    // An empty info gets a default text, as showToast skips empty messages.
                    ToastHelper.showToast(info.isEmpty() ? "已选择现金支付" : info, context);
                }
            });
            // Cash opens no payment screen, so no onActivityResult follows.
            return;
        }
        params.put("channel", pingChannel(channel));
        requestCharge(context, HttpAPI.OrderPostpaid, params);
    }

    private static RequestParams orderParams(String appointmentId) {
        RequestParams params = ApiRequester.getBaseParams(new RequestParams());
        // Needs a signed-in user: logged out, getUser returns null and this throws
        // NullPointerException.
        params.put("token", AccountHelper.getUser().getToken());
        params.put("appointment_id", appointmentId);
        return params;
    }

    /** The reply's data is the charge, handed to the payment screen as it is. */
    private static void requestCharge(final Context context, String url, RequestParams params) {
        AsyncHttp.post(context, url, params, new PostJsonHandle(context) {
            @Override
            public void onDo(int status, String info, String data) {
                Intent intent = new Intent(context, PaymentActivity.class);
                // context must be an Activity: the cast below throws ClassCastException otherwise,
                // and the result returns to that Activity.
                intent.putExtra(PaymentActivity.EXTRA_CHARGE, data);
                ((Activity) context).startActivityForResult(intent, PaymentActivity.REQUEST_CODE_PAYMENT);
            }
        });
    }

    /**
     * Everything but "2" and "3" maps to alipay; a null channel throws NullPointerException in the
     * switch.
     */
    private static String pingChannel(String channel) {
        switch (channel) {
            case "2":
                return "wx";
            case "3":
                return "upacp";
            default:
                return "alipay";
        }
    }
}
