/*
 * Shows a submitted order read from the Extra_bean extra and confirms it for later payment through
 * Submit4DelayPay. Which button is wired depends on Extra_from_companion. Without it, only
 * bt_submit_no_day is shown and bound; with it, the total is shown and bt_submit is bound.
 * AssessActivity opens this screen without that extra, so its orders take the first path. After a
 * successful request, a dialog's positive button returns to MainActivity and then posts a
 * ToOrderFragmentEvent.
 */
package cn.raltazo.icareclient.ui.recovery;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.base.BaseSwipeBackFragmentActivity;
import cn.raltazo.icareclient.bean.Ordersubmit4companionbean;
import cn.raltazo.icareclient.event.ToOrderFragmentEvent;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.CachePolicy;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.HttpHandlerFactory;
import cn.raltazo.icareclient.http.Response;
import cn.raltazo.icareclient.ui.MainActivity;
import cn.raltazo.icareclient.util.AccountHelper;
import cn.raltazo.icareclient.util.FresoLoaderHelper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

public class OrderSubmit4CompanionActivity extends BaseSwipeBackFragmentActivity {

    public static final String Extra_bean = "Extra_bean";
    /**
     * Same key string as AssessActivity.Extra_from_companion, though here it is read from the
     * intent that opened this screen.
     */
    public static final String Extra_from_companion = "Extra_from_companion";
    private Toolbar toolbar;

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
        return R.layout.activity_order_submit4_companion;
    }

    public void initView() {
        // The extra must be present; every view below reads the bean without a null check.
        final Ordersubmit4companionbean bean = (Ordersubmit4companionbean) getIntent().getSerializableExtra(Extra_bean);
        aq.id(R.id.tv_name).text(bean.getContacts());
        aq.id(R.id.tv_phone).text(bean.getMobile());
        aq.id(R.id.tv_address).text(bean.getAddress());
        aq.id(R.id.tv_start_time).text(bean.getTime());
        FresoLoaderHelper.load(bean.getThumb(), (SimpleDraweeView) aq.id(R.id.img_item).getView());
        aq.id(R.id.tv_item_title).text(bean.getName());
        aq.id(R.id.tv_time).text(bean.getServiceDesc());
        // Only key presence is tested; the value is never read.
        if (!getIntent().hasExtra(Extra_from_companion)) {
            // 我的伴行没有钱 没有支付方式
            aq.id(R.id.bt_submit_no_day).visibility(View.VISIBLE).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitOrder(bean.getAppointmentId());
                }
            });
        } else {
            //选择服务 要付钱
            aq.id(R.id.tv_total_money).text("￥" + bean.getPaySum());
            // bt_submit is not made visible here, unlike the other button, so its visibility is
            // whatever the layout gives it.
            aq.id(R.id.bt_submit).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitOrder(bean.getAppointmentId());
                }
            });
        }
    }

    /**
     * Sends the user's token with the appointment id from the order bean; it needs a logged-in
     * user, since getUser() is dereferenced directly.
     */
    public void submitOrder(String id) {
        RequestParams params = new RequestParams();
        params = ApiRequester.getBaseParams(params);
        params.put("token", AccountHelper.getUser().getToken());
        params.put("appointment_id", id);
        // POLICY_NOCACHE is used here, while the form's detail fetch uses POLICY_ON_NET_ERROR.
        ApiRequester.get(mContext, HttpAPI.Submit4DelayPay, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
            @Override
            public void ondo(Response response) {
                // Nothing navigates until the positive button is pressed; dismissing the dialog
                // another way leaves the user on this screen.
                showMaterialDialog(null, "恭喜，下单成功！", "确定",
                        null, new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                Intent intent = new Intent(
                                        OrderSubmit4CompanionActivity.this,
                                        MainActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity and
                                // removes the booking screens above it from the task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                Handler handler = new Handler();
                                // With EventBus's plain post, only subscribers registered at
                                // posting time receive the event. Delaying by 100 ms rather than
                                // posting at once gives MainActivity time to come forward first.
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
