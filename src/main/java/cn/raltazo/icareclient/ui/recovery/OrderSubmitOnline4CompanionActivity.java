/*
 * Confirms an order and pays for it online through PingPayHelper, with an optional coupon. The
 * order from Extra_bean is shown, and payChannel follows the chosen payment radio. A coupon picked
 * in MyCouponActivity goes to checkCoupon, which fetches the discounted total. Only a reply that
 * parses sets couponId and couponSn, which the next pay call sends. The payment outcome returns
 * through onActivityResult: success shows a dialog that returns to MainActivity and posts a
 * ToOrderFragmentEvent, while failure or cancel only shows a toast.
 */
package cn.raltazo.icareclient.ui.recovery;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.base.BaseSwipeBackFragmentActivity;
import cn.raltazo.icareclient.bean.MyCouponBean;
import cn.raltazo.icareclient.bean.Ordersubmit4companionbean;
import cn.raltazo.icareclient.event.ToOrderFragmentEvent;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.CachePolicy;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.HttpHandlerFactory;
import cn.raltazo.icareclient.http.Response;
import cn.raltazo.icareclient.ui.MainActivity;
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

public class OrderSubmitOnline4CompanionActivity extends BaseSwipeBackFragmentActivity {
    public static final String Extra_bean = "Extra_bean";
    public static final String Extra_coupon = "extra_coupon";
    private Toolbar toolbar;
    /**
     * Set once in initView and read later by the pay click and by checkCoupon for the appointment
     * id.
     */
    Ordersubmit4companionbean bean;
    /**
     * Starts at "1", the value the alipay radio sets, so paying before touching the radios sends
     * that channel.
     */
    public String payChannel = "1";
    /**
     * Both stay empty until a coupon check succeeds; a later failed check leaves the earlier
     * coupon in place.
     */
    String couponId = "";
    String couponSn = "";

    @Override
    protected void init() {
        toolbar = findView(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        TextView title = (TextView) toolbar.findViewById(R.id.tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText("订单确认");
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
        bean = (Ordersubmit4companionbean) getIntent().getSerializableExtra(Extra_bean);
        aq.id(R.id.tv_name).text(bean.getContacts());
        aq.id(R.id.tv_phone).text(bean.getMobile());
        aq.id(R.id.tv_address).text(bean.getAddress());
        aq.id(R.id.tv_start_time).text(bean.getTime());
        FresoLoaderHelper.load(bean.getThumb(), (SimpleDraweeView) aq.id(R.id.img_item).getView());
        aq.id(R.id.tv_item_title).text(bean.getName());
        aq.id(R.id.tv_time).text(bean.getServiceDesc());
        // Shows the server's undiscounted sum until a coupon check replaces it.
        aq.id(R.id.tv_total_money).text("￥" + bean.getPaySum());
        aq.id(R.id.layout_discount).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderSubmitOnline4CompanionActivity.this, MyCouponActivity.class);
                intent.putExtra("extra_from_online_pay", "flag");
                // The coupon list answers with result_code and the coupon under Extra_coupon.
                startActivityForResult(intent, MyCouponActivity.request_code);
            }
        });
        RadioGroup payWay = (RadioGroup) aq.id(R.id.radiogroup_pay).getView();
        payWay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids not listed leave payChannel unchanged.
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
                    default:
                        break;
                }
            }
        });
        aq.id(R.id.bt_submit).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pay result is read in onActivityResult under PaymentActivity.REQUEST_CODE_PAYMENT; coupon
                // fields are set only by a successful check.
                PingPayHelper.pay(mContext, payChannel, bean.getAppointmentId(), couponId, couponSn);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The outcome is read only on RESULT_OK, so any other result code also skips hideLoadBar.
        if (requestCode == PaymentActivity.REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                // Any pay_result other than the three handled values shows nothing but still
                // reaches hideLoadBar.
                String result = data.getExtras().getString("pay_result");
                switch (result) {
                    case "success":
                        showMaterialDialog(null, "恭喜，下单成功！", "确定",
                                null, new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        Intent intent = new Intent(
                                                OrderSubmitOnline4CompanionActivity.this,
                                                MainActivity.class);
                                        // Clears the confirmation screens above an existing
                                        // MainActivity; the event then follows 100 ms later.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                EventBus.getDefault().post(new ToOrderFragmentEvent("orderList"));
                                            }
                                        }, 100);

                                    }
                                });
                        break;
                    case "fail":
                        toast("支付失败，请重新下单");
                        break;
                    case "cancel":
                        toast("支付取消");
                        break;
                }
                hideLoadBar();

            }
        }
        // This is a separate check, not an else, so both request codes are tested on every result.
        if (requestCode == MyCouponActivity.request_code && resultCode == MyCouponActivity.result_code) {
            // This local shadows the order field bean; checkCoupon still reads the field for the
            // appointment id.
            MyCouponBean bean = (MyCouponBean) data.getSerializableExtra(Extra_coupon);
            // The voucher value is passed only as the discount shown to the user; the server's
            // pay_sum decides the total.
            checkCoupon(bean.getId(), bean.getCoupon_sn(), bean.getVoucher());
        }

    }

    /**
     * Asks the server to price the order with the coupon. For example, if the reply data is
     * {"pay_sum":"80"} and couponPrice is "20", the total shows ￥80 and the coupon row shows the
     * saved 20.
     */
    public void checkCoupon(final String couId, final String couSn, final String couponPrice) {
        RequestParams params = new RequestParams();
        params.put("token", AccountHelper.getUser().getToken());
        params.put("appointment_id", bean.getAppointmentId());
        params.put("coupon_id", couId);
        params.put("coupon_sn", couSn);
        ApiRequester.get(mContext, HttpAPI.CheckCoupon, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
            @Override
            public void ondo(Response response) {
                try {
                    // getString throws if pay_sum is missing; the catch then leaves the shown
                    // total and both coupon fields unchanged.
                    String price = new JSONObject(response.data).getString("pay_sum");
                    aq.id(R.id.tv_total_money).text("￥" + price);
                    aq.id(R.id.tv_coupon).text("已优惠￥" + couponPrice);
                    // Stored only after both views are updated, so the coupon sent on pay always
                    // matches the total last shown.
                    couponId = couId;
                    couponSn = couSn;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onfail(Response r) {
                super.onfail(r);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        }));
    }
}
