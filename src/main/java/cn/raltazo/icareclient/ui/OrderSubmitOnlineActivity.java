/*
 * Shows an order confirmation screen filled from the OrderSubmitBean in the launching intent, and
 * lets the user pick a payment channel and an optional coupon before paying through PingPayHelper.
 * Picking a coupon opens MyCouponActivity for a result. The returned coupon goes to checkCoupon,
 * which asks the server for the new total and, on success, stores couponId and couponSn for the
 * next payment call. The payment outcome comes back through onActivityResult and becomes a success
 * dialog or a toast. The bean, payChannel, couponId and couponSn fields are shared between the
 * click handlers, the result handler and the server callback.
 */
package cn.raltazo.icareclient.ui;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.base.BaseSwipeBackFragmentActivity;
import cn.raltazo.icareclient.bean.MyCouponBean;
import cn.raltazo.icareclient.bean.OrderSubmitBean;
import cn.raltazo.icareclient.event.ToOrderFragmentEvent;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.CachePolicy;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.HttpHandlerFactory;
import cn.raltazo.icareclient.http.Response;
import cn.raltazo.icareclient.ui.my.MyCouponActivity;
import cn.raltazo.icareclient.util.AccountHelper;
import cn.raltazo.icareclient.util.FresoLoaderHelper;
import cn.raltazo.icareclient.util.PingPayHelper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.pingplusplus.android.PaymentActivity;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class OrderSubmitOnlineActivity extends BaseSwipeBackFragmentActivity {

    /**
     * Intent extra keys: Extra_bean carries the order into this screen, and Extra_coupon is read
     * from the intent that MyCouponActivity returns.
     */
    public final static String Extra_bean = "Extra_bean";
    public final static String Extra_coupon = "extra_coupon";
    /**
     * Starts as "1", the same value the alipay radio button sets, so that channel is sent if the
     * user never changes the radio group.
     */
    public String payChannel = "1";
    OrderSubmitBean bean;
    private Toolbar toolbar;
    /**
     * Both coupon fields stay empty strings until a coupon check succeeds, and they are passed to
     * PingPayHelper.pay exactly as they are.
     */
    String couponId = "";
    String couponSn = "";


    @Override
    protected void init() {
        toolbar = findView(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.tv_title);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("订单确认");
        setSupportActionBar(toolbar);
        setIvLeftOpt(R.drawable.my_backoff);
        setLeftOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_order_submit_online;
    }


    public void initView() {
        // The bean must be present in the extras; if it is missing, the first getter call below
        // throws a NullPointerException.
        bean = ((OrderSubmitBean) getIntent().getSerializableExtra(Extra_bean));
        aq.id(R.id.tv_name).text(bean.getContacts());
        aq.id(R.id.tv_phone).text(bean.getMobile());
        aq.id(R.id.tv_address).text(bean.getAddress());
        aq.id(R.id.tv_start_time).text(bean.getTime());
        FresoLoaderHelper.load(bean.getThumb(), ((SimpleDraweeView) aq.id(R.id.img_item).getView()));
        aq.id(R.id.tv_item_title).text(bean.getName());
        aq.id(R.id.tv_money).text(bean.getPrice());
        aq.id(R.id.tv_time).text(bean.getServiceDesc());
        // This is the undiscounted total; checkCoupon overwrites it with the server's pay_sum.
        aq.id(R.id.tv_total_money).text("￥" + bean.getPaySum());
        aq.id(R.id.layout_discount).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderSubmitOnlineActivity.this, MyCouponActivity.class);
                intent.putExtra("extra_from_online_pay", "flag");
                // The result comes back in onActivityResult under MyCouponActivity.request_code.
                startActivityForResult(intent, MyCouponActivity.request_code);

            }
        });
        //支付方式选择
        RadioGroup radiogroup_pay = (RadioGroup) aq.id(R.id.radiogroup_pay).getView();
        // Only the three known ids change payChannel (alipay 1, wx 2, yinlian 3); any other id
        // keeps the previous value.
        radiogroup_pay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_pay_alipay:
                        payChannel = "1";
                        break;
                    case R.id.radio_pay_wx:
                        payChannel = "2";
                        break;
                    case R.id.radio_pay_yinlian:
                        payChannel = "3";
                        break;
                }
            }
        });
        aq.id(R.id.bt_submit).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the channel and coupon fields at click time, so the latest radio choice
                // and the last coupon the server accepted are what get sent.
                PingPayHelper.pay(mContext, payChannel, bean.getAppointmentId(), couponId, couponSn);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The payment result's "pay_result" extra is read from the returned intent.
            case PaymentActivity.REQUEST_CODE_PAYMENT:
                if (resultCode == RESULT_OK) {
                    //支付页面返回处理
                    String result = data.getExtras().getString("pay_result");
                    int status = -1;
                    // Switching on a null String throws a NullPointerException. Any text other
                    // than the three cases leaves status at -1, so neither a dialog nor a toast is
                    // shown.
                    switch (result) {
                        case "success":
                            status = 0;
                            break;
                        case "fail":
                            status = 1;
                            break;
                        case "cancel":
                            status = 2;
                            break;
                    }
                    switch (status) {
                        case 0:
                            // The user must confirm the dialog before leaving. Confirming brings
                            // MainActivity forward with CLEAR_TOP, which removes the activities
                            // stacked above it, this one included.
                            showMaterialDialog(null, "恭喜，下单成功！", "确定", null, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);

                                    Intent intent = new Intent(OrderSubmitOnlineActivity.this, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);


                                    // The event is posted 100 ms after startActivity instead of at
                                    // once, so subscribers in MainActivity receive it after the
                                    // navigation has been requested.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            EventBus.getDefault().post(new ToOrderFragmentEvent("orderList"));
                                        }
                                    }, 100);

                                }
                            });
                            break;
                        case 1:
                            toast("支付失败，请重新下单");
                            break;
                        case 2:
                            toast("支付取消");
                            break;
                    }
                    // Runs for every RESULT_OK payment return, including an unrecognised result. A
                    // non-OK result code skips it.
                    hideLoadBar();
                }
                break;
            case MyCouponActivity.request_code:
                // Only a picked coupon comes back with result_code; other codes leave the coupon
                // unchanged.
                if (resultCode == MyCouponActivity.result_code) {
                    MyCouponBean couponBean = (MyCouponBean) data.getSerializableExtra(Extra_coupon);
                    // The voucher value is passed only for display; the server decides the actual
                    // amount due.
                    checkCoupon(couponBean.getId(), couponBean.getCoupon_sn(), couponBean.getVoucher());
                }
                break;
        }
    }

    /**
     * Sends the token, appointment id and coupon to HttpAPI.CheckCoupon without caching. Only a
     * successful, parseable reply updates the screen and the stored coupon.
     */
    public void checkCoupon(final String couponid, final String couponsn, final String couponPrice) {
        RequestParams params = new RequestParams();
        params.put("token", AccountHelper.getUser().getToken());
        params.put("appointment_id", bean.getAppointmentId());
        params.put("coupon_id", couponid);
        params.put("coupon_sn", couponsn);
        ApiRequester.get(mContext, HttpAPI.CheckCoupon, params, HttpHandlerFactory.newInstance(mContext,
                CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
                    @Override
                    public void ondo(Response response) {
                        try {
                            // If the data is not JSON or has no pay_sum, the exception is caught
                            // before any field changes, so the earlier total and coupon remain.
                            String needPay = new JSONObject(response.data).getString("pay_sum");
                            aq.id(R.id.tv_total_money).text("￥" + needPay);
                            aq.id(R.id.tv_coupon).text("已优惠￥" + couponPrice);
                            // The coupon is saved only after the server reply parses, so a
                            // rejected coupon never reaches PingPayHelper.pay.
                            couponId = couponid;
                            couponSn = couponsn;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onfail(Response response) {
                        super.onfail(response);
                    }


                    @Override
                    public void onFinish() {
                        super.onFinish();

                    }
                }));

    }


    @Override
    protected boolean isApplyKitKatTranslucency() {
        return true;
    }

}
