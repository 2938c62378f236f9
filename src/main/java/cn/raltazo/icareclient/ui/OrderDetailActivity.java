/*
 * Shows one order fetched from the server and lets the user cancel, delete or comment on it, or
 * call the service hotline. init sets up the toolbar and then calls initData, which requests the
 * order by the id passed in the Extra_order_id intent extra. The response is parsed into an
 * OrderDetailBean and handed to initView. initView fills the layout and uses the bean's status and
 * order_status to pick which action buttons show and what they do. Cancel and delete each send one
 * request and close the screen on success. The hotline button first checks the call permission,
 * going through PermissionsActivity and onActivityResult when it is missing.
 */
package cn.raltazo.icareclient.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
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
import cn.raltazo.icareclient.util.StateConstants;
import cn.raltazo.icareclient.util.Util;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;

public class OrderDetailActivity extends BaseSwipeBackFragmentActivity {
    private Toolbar toolbar;
    /**
     * Created in init before any click listener that reads it can run; the hotline button uses it
     * to see whether the call permission is still missing.
     */
    private PermissionsChecker mPermissionsChecker;
    /**
     * Intent extra key; its string value is sent as appointment_id to load the order.
     */
    public static final String Extra_order_id = "extra_order_id";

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
            public void onClick(View v) {
                finish();
            }
        });
        // Runs last, so the toolbar is set up before the request whose response fills the rest of
        // the layout.
        initData();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_order_detail;
    }

    @Override
    public void initData() {
        // Starts from the shared base parameters, then adds the user's token and the order id read
        // from the launching intent.
        RequestParams params = new RequestParams();
        params = ApiRequester.getBaseParams(params);
        params.put("token", AccountHelper.getUser().getToken());
        params.put("appointment_id", getIntent().getStringExtra(Extra_order_id));
        // The layout is filled only from ondo, so when the request fails the views keep whatever
        // the layout declared.
        ApiRequester.get(mContext, HttpAPI.OrderDetail, params,
                HttpHandlerFactory.newInstance(mContext,
                        CachePolicy.POLICY_NOCACHE,
                        new HttpHandlerFactory.AbsHttpHandlerMethod() {

                            @Override
                            public void ondo(Response response) {
                                // Uses the gson instance from the base class to parse the response
                                // data into the bean that drives all of initView.
                                OrderDetailBean bean = gson.fromJson(
                                        response.getData(),
                                        OrderDetailBean.class);
                                initView(bean);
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

    /**
     * Sets the views from the bean in order: contact and service fields, status label and icons,
     * item and price block, payment state, hotline, order numbers, then the action buttons by
     * status. For example, status 3 with order_status 1 shows the done icon, hides cancel and
     * shows delete and comment.
     */
    public void initView(final OrderDetailBean bean) {
        aq.id(R.id.tv_name).text(bean.getContacts());
        aq.id(R.id.tv_phone).text(bean.getMobile());
        aq.id(R.id.tv_address).text(bean.getAddress());
        aq.id(R.id.tv_start_time).text(bean.getStart());
        // Service categories 1 and 2 each get their own label; any other value leaves
        // tv_service_type as the layout set it.
        if (bean.getServiceCategory() == 1) {
            aq.id(R.id.tv_service_type).text("医院陪护");
        } else if (bean.getServiceCategory() == 2) {
            aq.id(R.id.tv_service_type).text("居家陪护");
        }
        TextView tv_state = aq.id(R.id.tv_state).getTextView();
        // Status -1 is handled separately because it cannot index StateConstants.state; any other
        // status is used directly as the array index.
        if(bean.getStatus() == -1){
            tv_state.setText("");
        }else {
            tv_state.setText(StateConstants.state[bean.getStatus()]);
        }
        // Only status 3 shows img_ok and only status -1 shows img_cancle, so the two icons are
        // never visible together.
        if (bean.getStatus() == 3) {
            aq.id(R.id.img_ok).getImageView().setVisibility(View.VISIBLE);
        } else {
            aq.id(R.id.img_ok).getImageView().setVisibility(View.GONE);
        }
        if (bean.getStatus() == -1) {
            aq.id(R.id.img_cancle).visibility(View.VISIBLE);
        } else {
            aq.id(R.id.img_cancle).visibility(View.GONE);
        }
        SimpleDraweeView img = (SimpleDraweeView) aq.id(R.id.img_item)
                .getView();
        FresoLoaderHelper.load(bean.getThumb(), img);
        aq.id(R.id.tv_item_title).text(bean.getName());
        TextView tv_time_label = aq.id(R.id.tv1).getTextView();
        // Service types 1 and 2 show the unit price and a clock icon next to the label. Types 5
        // and 6 also hide the payment layout. Any other type only relabels the field and shows the
        // service description.
        if (bean.getServiceType() == 1 || bean.getServiceType() == 2) {
            aq.id(R.id.tv_money).text("￥" + bean.getPrice());
            aq.id(R.id.tv_time).text(bean.getServiceDesc());
            tv_time_label.setText("预约：");

            Drawable img_time = getResources().getDrawable(
                    R.drawable.home_time2);
            // setCompoundDrawables uses the drawable's own bounds, so they must be set first or
            // the icon is drawn at zero size.
            img_time.setBounds(0, 0, img_time.getMinimumWidth(),
                    img_time.getMinimumHeight());
            tv_time_label.setCompoundDrawables(img_time, null, null, null);
        } else if (bean.getServiceType() == 5 || bean.getServiceType() == 6) {
            aq.id(R.id.layout_pay).visibility(View.GONE);
            tv_time_label.setText("服务类型：");
            aq.id(R.id.tv_time).text(bean.getServiceDesc());
        } else {
            tv_time_label.setText("服务类型：");
            aq.id(R.id.tv_time).text(bean.getServiceDesc());
        }
        // order_status 1 appends a refunded note to the paid sum; every other value shows the sum
        // alone.
        if (bean.getOrder_status() == 1) {
            aq.id(R.id.tv_pay_money).text("￥" + bean.getPaySum() + "（已退款）");
        } else {
            aq.id(R.id.tv_pay_money).text("￥" + bean.getPaySum());
        }
        TextView tv_pay_state = (TextView) aq.id(R.id.tv_pay_state).getView();
        // order_status indexes OrderStateConstants.state directly. Values 0 and 2 are drawn in the
        // main color and all others in the message color.
        tv_pay_state.setText(OrderStateConstants.state[bean.getOrder_status()]);
        if (bean.getOrder_status() == 0 || bean.getOrder_status() == 2) {
            tv_pay_state.setTextColor(MyApplication.singleInstance.getResources().getColor(R.color.main_color));
        } else {
            tv_pay_state.setTextColor(MyApplication.singleInstance.getResources().getColor(R.color.base_msg_color));
        }

        // The permission is checked at click time rather than when the order loads, so a grant
        // made in the meantime is picked up.
        aq.id(R.id.bt_hotline).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                    startPermissionsActivity();
                } else {
                    callPhone();
                }
            }
        });
        aq.id(R.id.tv_order_num).text(bean.getAppointmentId());
        // A payment value of 0 leaves layout_online_pay as the layout set it. A non-zero value
        // indexes PayWayConstant.PayWay to name the payment channel shown before the payment
        // number.
        if (bean.getPayment() != 0) {
            aq.id(R.id.layout_online_pay).visibility(View.VISIBLE);
            aq.id(R.id.tv_pay_way).text(
                    PayWayConstant.PayWay[bean.getPayment()] + "支付订单号：");
            aq.id(R.id.tv_pay_num).text(bean.getOrderSn());
        }
        aq.id(R.id.tv_order_time).text(bean.getTime());
        final Button cancel = aq.id(R.id.bt_cancel).getButton();
        final Button delete = aq.id(R.id.bt_delete).getButton();
        final Button comment=aq.id(R.id.bt_comment).getButton();

        switch (bean.getStatus()){
            case -1:
                // The button is relabeled and given a delete listener, so a cancelled order is
                // deleted with it.
                cancel.setVisibility(View.VISIBLE);
                cancel.setText("删除订单");
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteOrder(bean);
                    }
                });
                break;
            // For status 1, a cancelable order gets a confirmation dialog before the cancel
            // request is sent. Otherwise the button gets no listener and the dark style.
            case 1:
                if(bean.getIsCancelable()){
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Util.showAlertDialog(mContext,"确定取消该订单吗？",new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    cancelOrder(bean);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    });
                }else {
                    cancel.setOnClickListener(null);
                    cancel.setBackgroundResource(R.drawable.order_icon_dark);
                    cancel.setTextColor(MyApplication.singleInstance.getResources().getColor(R.color.white));
                }

                break;
            // Status 2 always shows the cancel button in the dark style with no click action.
            case 2:
                cancel.setOnClickListener(null);
                cancel.setBackgroundResource(R.drawable.order_icon_dark);
                cancel.setTextColor(MyApplication.singleInstance.getResources().getColor(R.color.white));
                break;
            case 3:
                // The cancel button is hidden. The delete and comment actions are wired only when
                // the order status is not 0.
                if (bean.getOrder_status() == 0) {
                    cancel.setVisibility(View.INVISIBLE);
                } else {
                    cancel.setVisibility(View.INVISIBLE);
                    comment.setVisibility(View.VISIBLE);
                    delete.setVisibility(View.VISIBLE);
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteOrder(bean);
                        }
                    });
                    if(bean.is_commented()){
                        comment.setText("已评论");
                        comment.setOnClickListener(null);
                        comment.setBackgroundResource(R.drawable.order_icon_dark);
                        comment.setTextColor(MyApplication.singleInstance.getResources().getColor(R.color.white));
                    }else {
                        comment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                commentOrder(bean);
                            }
                        });
                    }

                }
                break;
        }
        // Runs after the switch, so status 2 or order_status 2 hides rel2 whatever the buttons
        // were set to above.
        if (bean.getStatus() == 2 || bean.getOrder_status() == 2) {
            aq.id(R.id.rel2).visibility(View.GONE);
        }
    }

    /**
     * Sends the cancel request for the bean's appointment id and finishes the activity once ondo
     * reports success; nothing on this screen is redrawn.
     */
    public void cancelOrder(OrderDetailBean bean) {
        RequestParams params = new RequestParams();
        params = ApiRequester.getBaseParams(params);
        params.put("token", AccountHelper.getUser().getToken());
        params.put("appointment_id", bean.getAppointmentId());
        ApiRequester.get(mContext, HttpAPI.CancelOrder, params,
                HttpHandlerFactory.newInstance(mContext,
                        CachePolicy.POLICY_NOCACHE,
                        new HttpHandlerFactory.AbsHttpHandlerMethod() {

                            @Override
                            public void ondo(Response response) {
                                finish();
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

    /**
     * Builds the same parameters as cancelOrder but calls the delete endpoint; on success the
     * activity finishes.
     */
    public void deleteOrder(OrderDetailBean bean) {
        RequestParams params = new RequestParams();
        params = ApiRequester.getBaseParams(params);
        params.put("token", AccountHelper.getUser().getToken());
        params.put("appointment_id", bean.getAppointmentId());
        ApiRequester.get(mContext, HttpAPI.DeleteOrder, params,
                HttpHandlerFactory.newInstance(mContext,
                        CachePolicy.POLICY_NOCACHE,
                        new HttpHandlerFactory.AbsHttpHandlerMethod() {

                            @Override
                            public void ondo(Response response) {
                                finish();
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

    /**
     * Passes the whole bean to CommentActivity, which putExtra accepts only if OrderDetailBean is
     * serializable or parcelable, and marks the detail screen as the source. Finishing here
     * removes this screen from the back stack.
     */
    public void commentOrder(OrderDetailBean bean) {

        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("extra_from_detail", "detail");
        intent.putExtra("extra_bean", bean);
        startActivity(intent);
        finish();
    }

    @Override
    protected boolean isApplyKitKatTranslucency() {
        return true;
    }

    /**
     * requestCode
     */
    private static final int REQUEST_CODE = 0;
    /**
     * 所需的全部权限
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CALL_PHONE
    };

    /**
     * Opens the permission screen for a result; its reply returns through onActivityResult with
     * REQUEST_CODE.
     */
    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a grant for this request goes on to the call; a denial or any other request code
        // does nothing here.
        if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_GRANTED) {
            callPhone();
        }
    }

    /**
     * Shows the hotline number in a confirmation dialog and dials it only when the user confirms;
     * cancelling the dialog does nothing.
     */
    private void callPhone() {
        Util.showAlertDialog(mContext, "联系客服" + AccountHelper.getHotLine(), new OnConfirmListener() {
            @Override
            public void onConfirm() {
                DeviceUtil.call(mContext, AccountHelper.getHotLine());
            }

            @Override
            public void onCancel() {

            }
        });

    }

}
