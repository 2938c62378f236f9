/*
 * Shows the detail of one appointment, fetched by the id in the launching intent, and lets the
 * user pay for it online or call the service hotline. init sets up the toolbar and then starts the
 * detail request; its success handler stores the parsed bean in the field and hands it to
 * initView, which fills the views and wires the buttons. The radio group keeps payChannel up to
 * date, and the submit button passes that channel and the bean to PingPayHelper.pay.
 * onActivityResult turns the payment screen's string result into a toast and, on success, opens
 * CommentActivity. The hotline button reaches callPhone's confirm dialog either directly or after
 * PermissionsActivity reports the CALL_PHONE permission granted.
 */
package cn.raltazo.icareclient.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.raltazo.icareclient.MyApplication;
import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.base.BaseSwipeBackFragmentActivity;
import cn.raltazo.icareclient.bean.OrderDetailBean;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.CachePolicy;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.HttpHandlerFactory;
import cn.raltazo.icareclient.http.Response;
import cn.raltazo.icareclient.permissions.PermissionsActivity;
import cn.raltazo.icareclient.permissions.PermissionsChecker;
import cn.raltazo.icareclient.util.AccountHelper;
import cn.raltazo.icareclient.util.DeviceUtil;
import cn.raltazo.icareclient.util.FresoLoaderHelper;
import cn.raltazo.icareclient.util.OnConfirmListener;
import cn.raltazo.icareclient.util.OrderStateConstants;
import cn.raltazo.icareclient.util.PayWayConstant;
import cn.raltazo.icareclient.util.PingPayHelper;
import cn.raltazo.icareclient.util.StateConstants;
import cn.raltazo.icareclient.util.Util;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.pingplusplus.android.PaymentActivity;

public class OrderDetail4OnlinePayActivity extends BaseSwipeBackFragmentActivity {
    /**
     * Intent extra key; its string value is sent unchanged as appointment_id in the detail
     * request.
     */
    public static final String Extra_order_id = "extra_order_id";
    /**
     * Set only when the detail request succeeds; the submit handler and onActivityResult read it,
     * and it is forwarded to CommentActivity after a successful payment.
     */
    OrderDetailBean bean;
    /**
     * Codes follow the radio ids: alipay "1", wx "2", yinlian "3", cash "4"; it stays "1" until
     * the user changes the checked button.
     */
    public String payChannel = "1"; // 默认支付宝
    private Toolbar toolbar;


////////////////////// 动态权限//////////////////////////////////////////////
    private PermissionsChecker mPermissionsChecker; // 权限检测器
    /**
     * Used both for the checker's test and as the list PermissionsActivity is asked to request.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CALL_PHONE
    };
    /**
     * Must stay different from PaymentActivity.REQUEST_CODE_PAYMENT, the payment request code
     * handled in onActivityResult. If the two matched, a payment result would be taken as a
     * permission result.
     */
    private static final int REQUEST_CODE = 0; // 请求码

    /**
     * The detail request is only started at the end, so the views show their layout defaults until
     * the response arrives.
     */
    @Override
    protected void init() {
        mPermissionsChecker = new PermissionsChecker(this);
        toolbar = findView(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        TextView title = (TextView) toolbar.findViewById(R.id.tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText("订单详情");
        setSupportActionBar(toolbar);
        setIvLeftOpt(R.drawable.my_backoff);
        setLeftOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initData();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_order_detail4_online_pay;
    }

    @Override
    public void initData() {
        RequestParams params = new RequestParams();
        // getBaseParams returns the object to use, so its result replaces params before token and
        // appointment_id are added.
        params = ApiRequester.getBaseParams(params);
        params.put("token", AccountHelper.getUser().getToken());
        params.put("appointment_id", getIntent().getStringExtra(Extra_order_id));
        // POLICY_NOCACHE makes each opening of the screen fetch fresh data.
        ApiRequester.get(mContext, HttpAPI.OrderDetail, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
            @Override
            public void ondo(Response response) {
                // The field is assigned before initView so the result handler later sees the same
                // object the views were built from.
                bean = gson.fromJson(response.getData(), OrderDetailBean.class);
                initView(bean);
            }

            @Override
            public void onfail(Response response) {
                // Only the default failure handling runs, so on failure the views keep their
                // layout defaults and bean stays null.
                super.onfail(response);

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        }));
    }

    public void initView(final OrderDetailBean bean) {
        aq.id(R.id.tv_name).text(bean.getContacts());
        aq.id(R.id.tv_phone).text(bean.getMobile());
        aq.id(R.id.tv_address).text(bean.getAddress());
        aq.id(R.id.tv_start_time).text(bean.getStart());
        // Category 1 and 2 set the service text; any other value leaves the layout's text.
        if (bean.getServiceCategory() == 1) {
            aq.id(R.id.tv_service_type).text("医院陪护");
        } else if (bean.getServiceCategory() == 2) {
            aq.id(R.id.tv_service_type).text("居家陪护");
        }
        TextView state = aq.id(R.id.tv_state).getTextView();
        // -1 gives empty text; any other status indexes StateConstants.state directly, e.g. status
        // 3 shows state[3] and also the img_ok image.
        if (bean.getStatus() == -1) {

            state.setText("");
        } else {

            state.setText(StateConstants.state[bean.getStatus()]);
        }
        if (bean.getStatus() == 3) {
            aq.id(R.id.img_ok).getImageView().setVisibility(View.VISIBLE);
        } else {
            aq.id(R.id.img_ok).getImageView().setVisibility(View.GONE);
        }

        SimpleDraweeView img = (SimpleDraweeView) aq.id(R.id.img_item).getView();
        FresoLoaderHelper.load(bean.getThumb(), img);
        aq.id(R.id.tv_item_title).text(bean.getName());
        TextView tv_time_label = aq.id(R.id.tv1).getTextView();
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
        // minimum size first; without them the icon would not show.
        if (bean.getServiceType() == 1 ||
                bean.getServiceType() == 2) {
            aq.id(R.id.tv_money)
                    .text("￥" + bean.getPrice());
            aq.id(R.id.tv_time).text(bean.getServiceDesc());
            tv_time_label.setText("预约：");
            Drawable img_time = getResources()
                    .getDrawable(R.drawable.home_time2);
            img_time.setBounds(0, 0, img_time.getMinimumWidth(),
                    img_time.getMinimumHeight());
            tv_time_label.setCompoundDrawables(img_time, null, null, null);

        } else if (bean.getServiceType() == 5 ||
                bean.getServiceType() == 6) {
            aq.id(R.id.layout_pay).visibility(View.GONE);
            tv_time_label.setText("服务类型：");
            aq.id(R.id.tv_time).text(bean.getServiceDesc());

        } else {
            tv_time_label.setText("服务类型：");
            aq.id(R.id.tv_time).text(bean.getServiceDesc());
        }

        aq.id(R.id.tv_pay_money).text("￥" + bean.getPaySum());
        TextView payState = (TextView) aq.id(R.id.tv_pay_state).getView();
        // order_status indexes OrderStateConstants.state; statuses 0 and 2 are coloured main_color
        // and every other status base_msg_color.
        payState.setText(OrderStateConstants.state[bean.getOrder_status()]);
        if (bean.getOrder_status() == 0 || bean.getOrder_status() == 2) {
            payState.setTextColor(MyApplication.singleInstance
                    .getResources().getColor(R.color.main_color));
        } else {
            payState.setTextColor(MyApplication.singleInstance
                    .getResources().getColor(R.color.base_msg_color));
        }
        // 联系客服，确认后拨打电话
        aq.id(R.id.bt_hotline).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the permission is missing, the answer comes back in onActivityResult under
                // REQUEST_CODE.
                if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                    startPermissionsActivity();
                } else {
                    callPhone();
                }
            }
        });
        RadioGroup payWay = (RadioGroup) aq.id(R.id.radiogroup_pay)
                .getView();
        payWay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id outside these four leaves payChannel unchanged.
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
                    case R.id.radio_pay_cash:
                        payChannel = "4";
                        break;
                }
            }
        });
        aq.id(R.id.tv_order_num).text(bean.getAppointmentId());

        // 已有支付方式时显示线上支付信息
        if (bean.getPayment() != 0) {
            aq.id(R.id.layout_online_pay).visibility(View.VISIBLE);
            aq.id(R.id.tv_pay_way).text(PayWayConstant.PayWay[bean.getPayment
                    ()] + "支付订单号：");
            aq.id(R.id.tv_pay_num).text(bean.getOrderSn());
        }
        aq.id(R.id.tv_order_time).text(bean.getTime());
        aq.id(R.id.tv_total_money).text("￥" + bean.getPaySum());
        aq.id(R.id.bt_submit).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the exact string "0.00" is stopped here; any other text goes on to payment.
                if (bean.getPaySum().equals("0.00")) {
                    toast("支付金额为0，请联系客户，谢谢配合！");
                    return;
                }
                // The channel is read at click time, so the last radio selection before the click
                // is used.
                PingPayHelper.pay(OrderDetail4OnlinePayActivity.this, payChannel, bean);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The loading bar is hidden whatever the payment screen's result code was.
        if (requestCode == PaymentActivity.REQUEST_CODE_PAYMENT) {
            //支付页面返回处理
            if (resultCode == Activity.RESULT_OK) {
                // Only "success", "fail" and "cancel" are mapped; any other value leaves payResult
                // at -1 and no case of the second switch runs.
                String result = data.getExtras().getString("pay_result");
                int payResult = -1;
                // 处理返回值
                switch (result) {
                    case "success": // 成功
                        payResult = 0;
                        break;
                    case "fail":    //失败
                        payResult = 1;
                        break;
                    case "cancel":
                        payResult = 2;
                        break;
                }
                switch (payResult) {
                    case 0:
                        toast("支付成功");
                        // The extras marker "detail" and the bean go to CommentActivity, and
                        // finish removes this screen so Back does not return to the paid order.
                        Intent intent = new Intent(this, CommentActivity.class);
                        intent.putExtra("extra_from_detail", "detail");
                        intent.putExtra("extra_bean", bean);
                        startActivity(intent);
                        finish();
                        break;
                    case 1:
                        toast("支付失败");
                        break;
                    case 2:
                        toast("支付取消");
                        break;

                }

            }
            hideLoadBar();
        } else if(requestCode == REQUEST_CODE) {
            // After permission is granted, the user still has to confirm the dialog before the
            // number is dialled.
            if(resultCode == PermissionsActivity.PERMISSIONS_GRANTED){
                // Any result other than PERMISSIONS_GRANTED does nothing, so the user must tap the
                // hotline button again.
                callPhone();
            }
        }
    }

    @Override
    protected boolean isApplyKitKatTranslucency() {
        return true;
    }
    /////////////动态权限////////////////
    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    private void callPhone(){
        // The hotline is read once for the dialog text and again on confirm for dialling; cancel
        // only closes the dialog.
        Util.showAlertDialog(mContext, "联系客服"+AccountHelper.getHotLine(), new OnConfirmListener() {
            @Override
            public void onConfirm() {
                DeviceUtil.call(mContext,AccountHelper.getHotLine());
            }
            @Override
            public void onCancel() {
            }
        });
    }
}
