/*
 * Shows a review screen for an order that is paid after the service, then submits it. init sets up
 * the toolbar and calls initView, which reads the OrderSubmitBean passed under Extra_bean and
 * fills the layout. The bean's day value decides which submit button is wired, and both send the
 * appointment id through submitOrder. On success a dialog confirms the order. Its button returns
 * to MainActivity and then posts an event naming the order list.
 */
package cn.raltazo.icareclient.ui;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.base.BaseSwipeBackFragmentActivity;
import cn.raltazo.icareclient.bean.OrderSubmitBean;
import cn.raltazo.icareclient.event.ToOrderFragmentEvent;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.CachePolicy;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.HttpHandlerFactory;
import cn.raltazo.icareclient.http.Response;
import cn.raltazo.icareclient.util.AccountHelper;
import cn.raltazo.icareclient.util.FresoLoaderHelper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

public class OrderSubmitActivity extends BaseSwipeBackFragmentActivity {
    private Toolbar toolbar;

    /**
     * Intent extra key; the launching code must put an OrderSubmitBean here, because initView
     * casts the result of getSerializableExtra to that type.
     */
    public static final String Extra_bean = "Extra_bean";

    @Override
    protected void init() {
        toolbar = findView(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        TextView title = (TextView) toolbar.findViewById(R.id.tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText("服务后支付");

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
        return R.layout.activity_order_submit;
    }

    public void initView() {
        final OrderSubmitBean bean = (OrderSubmitBean) getIntent()
                .getSerializableExtra(Extra_bean);
        aq.id(R.id.tv_name).text(bean.getContacts());
        aq.id(R.id.tv_phone).text(bean.getMobile());
        aq.id(R.id.tv_address).text(bean.getAddress());
        aq.id(R.id.tv_start_time).text(bean.getTime());

        FresoLoaderHelper.load(bean.getThumb(),(SimpleDraweeView) aq.id(R.id.img_item).getView());
        aq.id(R.id.tv_item_title).text(bean.getName());
        aq.id(R.id.tv_money).text("￥" + bean.getPrice());
        aq.id(R.id.tv_time).text(bean.getServiceDesc());
        // A day value of "0" shows the separate bt_submit_no_day button and leaves tv_total_money
        // unset. Any other value fills the total with the pay sum and wires bt_submit, whose
        // visibility is left to the layout.
        if (bean.getDay().equals("0")) {
            aq.id(R.id.bt_submit_no_day).visibility(View.VISIBLE).clicked(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            submitOrder(bean.getAppointmentId());
                        }
                    });
        } else {
            aq.id(R.id.tv_total_money).text("￥" + bean.getPaySum());
            aq.id(R.id.bt_submit).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitOrder(bean.getAppointmentId());
                }
            });
        }
    }

    public void submitOrder(String appointment_id) {
        RequestParams params = new RequestParams();
        params = ApiRequester.getBaseParams(params);
        params.put("token", AccountHelper.getUser().getToken());
        params.put("appointment_id", appointment_id);
        // The success dialog is the only way forward. On failure the base handler runs and the
        // user stays on this screen.
        ApiRequester.get(mContext, HttpAPI.Submit4DelayPay, params,
                HttpHandlerFactory.newInstance(mContext,
                        CachePolicy.POLICY_NOCACHE,
                        new HttpHandlerFactory.AbsHttpHandlerMethod() {

                            @Override
                            public void ondo(Response response) {
                                showMaterialDialog(null,
                                        "恭喜，下单成功！", "确定", null,
                                        new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onPositive(
                                                    MaterialDialog dialog) {
                                                super.onPositive(dialog);
                                                Intent intent = new Intent(OrderSubmitActivity.this, MainActivity.class);
                                                // If MainActivity is already in the task,
                                                // FLAG_ACTIVITY_CLEAR_TOP finishes the activities
                                                // above it, this one included, instead of stacking
                                                // another copy on top.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                // The Handler is created on the main thread, so the
                                                // Runnable runs there 100 ms after MainActivity is
                                                // started. Only then is ToOrderFragmentEvent with
                                                // "orderList" posted, and EventBus delivers a post
                                                // only to subscribers registered at that moment.
                                                Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        EventBus.getDefault().post(new ToOrderFragmentEvent("orderList"));
                                                    }
                                                }, 100);
                                            }
                                        });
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
