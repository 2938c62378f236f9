/*
 * Binds one order to a recycled row of the item_order_recovery layout. It shows the service type,
 * state images, thumbnail, paid sum and payment state, times and order number, but has no separate
 * price field. The order's status and order_status choose the buttons much as in the hospital row.
 * Two service types, 5 and 6, differ: they hide the payment fields, and when ended but unpaid they
 * show an appointment button that opens an activity instead of a payment label. Cancel, delete and
 * comment taps post an OrderItemEvent with action 1, 2 or 3 on the default EventBus.
 */
package cn.raltazo.icareclient.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.raltazo.icareclient.MyApplication;
import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.AdapterItem;
import cn.raltazo.icareclient.adapter.ViewHolder;
import cn.raltazo.icareclient.bean.OrderListBean;
import cn.raltazo.icareclient.event.OrderItemEvent;
import cn.raltazo.icareclient.ui.recovery.AppointmentOutdoorActivity;
import cn.raltazo.icareclient.ui.recovery.AppointmentRecoveryActivity;
import cn.raltazo.icareclient.util.FresoLoaderHelper;
import cn.raltazo.icareclient.util.OnConfirmListener;
import cn.raltazo.icareclient.util.OrderStateConstants;
import cn.raltazo.icareclient.util.StateConstants;
import cn.raltazo.icareclient.util.Util;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

public class OrderListItemRecovery implements AdapterItem<OrderListBean> {


    /**
     * Context passed in at construction. It serves for the cancel dialog, for the main color on
     * reset buttons, and for launching the appointment activities from the ended-unpaid branch.
     */
    Context mContext;


    public OrderListItemRecovery(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getLayoutResId() {
        // This layout must hold every id looked up in initViews, with matching view types, because
        // each lookup is cast without a check.
        return R.layout.item_order_recovery;
    }

    @Override
    public void initViews(ViewHolder vh, final OrderListBean model, int position) {
        //服务类型
        TextView serviceType = (TextView) vh.getView(R.id.tv_service_type);
        // Only categories 1 and 2 write a label, and any other value leaves this text as it was.
        if (model.getService_category() == 1)
            serviceType.setText("医院陪护");
        else if (model.getService_category() == 2)
            serviceType.setText("居家陪护");
        TextView state = (TextView) vh.getView(R.id.tv_state);
        // Status -1 clears the state text and shows the cancelled image. Any other status indexes
        // StateConstants.state directly, so it must be within that array's bounds.
        if (model.getStatus() == -1)
            state.setText("");
        else
            state.setText(StateConstants.state[model.getStatus()]);
        // The ok image shows only for status 3, the ended case below, and GONE removes its space
        // otherwise.
        if (model.getStatus() == 3)
            vh.getView(R.id.img_ok).setVisibility(View.VISIBLE);
        else
            vh.getView(R.id.img_ok).setVisibility(View.GONE);

        if (model.getStatus() == -1)
            vh.getView(R.id.img_cancle).setVisibility(View.VISIBLE);
        else
            vh.getView(R.id.img_cancle).setVisibility(View.GONE);

        SimpleDraweeView img = (SimpleDraweeView) vh.getView(R.id.img_item);
        FresoLoaderHelper.load(model.getThumb(), img);
        TextView name = (TextView) vh.getView(R.id.tv_item_title);
        name.setText(model.getName());
        TextView time = (TextView) vh.getView(R.id.tv_time);
        time.setText(model.getService_desc());

        TextView payMoney = (TextView) vh.getView(R.id.tv_pay_money);
        // order_status 1 adds the refunded note after the paid sum, and every other value shows
        // the sum alone.
        if (model.getOrder_status() == 1) {
            payMoney.setText("￥" + model.getPay_sum() + "（已退款）");
        } else
            payMoney.setText("￥" + model.getPay_sum());
        TextView payState = (TextView) vh.getView(R.id.tv_pay_state);
        // order_status indexes OrderStateConstants.state. States 0 and 2 use the main color and
        // the rest use the base message color: for example, 0 gives main_color and 1 gives
        // base_msg_color.
        payState.setText(OrderStateConstants.state[model.getOrder_status()]);
        if (model.getOrder_status() == 0 || model.getOrder_status() == 2) {
            payState.setTextColor(MyApplication.singleInstance.getResources().getColor(R.color.main_color));

        } else {
            payState.setTextColor(MyApplication.singleInstance.getResources().getColor(R.color.base_msg_color));
        }

        // Types 5 and 6 hide both pay fields; other types show them again on a recycled row.
        if (model.getService_type() == 5 || model.getService_type() == 6) {
            payState.setVisibility(View.GONE);
            payMoney.setVisibility(View.GONE);
        } else {
            payState.setVisibility(View.VISIBLE);
            payMoney.setVisibility(View.VISIBLE);
        }
        TextView startTime = (TextView) vh.getView(R.id.tv_start_time);
        // The newline keeps the start and end labels above their times.
        startTime.setText("开始:\n" + model.getStart());
        TextView endTime = (TextView) vh.getView(R.id.tv_end_time);
        endTime.setText("结束:\n" + model.getEnd());

        TextView orderNO = (TextView) vh.getView(R.id.tv_order_num);
        orderNO.setText(model.getAppointment_id());
        Button cancel = (Button) vh.getView(R.id.bt_cancel);
        Button delete = (Button) vh.getView(R.id.bt_delete);
        Button comment = (Button) vh.getView(R.id.bt_comment);
        // Recycled rows keep old listeners, visibility and the cancel label and look unless they
        // are cleared first.
        cancel.setText("取消订单");
        cancel.setBackgroundResource(R.drawable.order_icon2);
        cancel.setTextColor(mContext.getResources().getColor(R.color.main_color));
        cancel.setOnClickListener(null);
        delete.setOnClickListener(null);
        comment.setOnClickListener(null);
        // INVISIBLE keeps each hidden button's space, while the branch that hides everything uses
        // GONE to collapse them.
        cancel.setVisibility(View.INVISIBLE);
        delete.setVisibility(View.INVISIBLE);
        comment.setVisibility(View.INVISIBLE);

        // Statuses not listed in this switch, such as 0, end with all three buttons invisible and
        // without listeners.
        switch (model.getStatus()) {
            case 3:         //已结束
                // An ended order with order_status 3 shows comment and delete, and delete posts
                // action 2.
                if (model.getOrder_status() == 3) {
                    cancel.setVisibility(View.INVISIBLE);
                    comment.setVisibility(View.VISIBLE);
                    delete.setVisibility(View.VISIBLE);
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventBus.getDefault().post(new OrderItemEvent(model, 2));
                        }
                    });
                    // An already commented order gets a dark comment button with white text and no
                    // listener. Otherwise the button is restyled in the main color and posts
                    // action 3.
                    if (model.is_commented()) {
                        comment.setText("已评论");
                        comment.setOnClickListener(null);
                        comment.setBackgroundResource(R.drawable.order_icon_dark);
                        comment.setTextColor(MyApplication.singleInstance.getResources().getColor(R.color.white));
                    } else {
                        comment.setText("评价订单");
                        comment.setTextColor(mContext.getResources().getColor(R.color.main_color));
                        comment.setBackgroundResource(R.drawable.order_icon2);
                        comment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                EventBus.getDefault().post(new OrderItemEvent(model, 3));
                            }
                        });
                    }
                } else {
                    // An ended order with order_status 0 branches on service type. Types 5 and 6
                    // get an appointment button, and every other type gets a payment label with no
                    // listener.
                    if (model.getOrder_status() == 0) {
                        if (model.getService_type() == 5) {
                            cancel.setVisibility(View.INVISIBLE);
                            comment.setText("进行预约");
                            comment.setVisibility(View.VISIBLE);
                            comment.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Type 5 opens AppointmentRecoveryActivity and type 6 opens
                                    // AppointmentOutdoorActivity. Both pass the service type id
                                    // under the same extra key.
                                    Intent intent = new Intent(mContext, AppointmentRecoveryActivity.class);
                                    // Prefixing an empty string turns the id into a String, so for
                                    // example id 12 is sent as "12" and the receiving activity
                                    // must read a String extra.
                                    intent.putExtra("extra_detail_id", "" + model.getService_type_id());
                                    mContext.startActivity(intent);
                                }
                            });
                        } else if (model.getService_type() == 6) {
                            cancel.setVisibility(View.INVISIBLE);
                            comment.setText("进行预约");
                            comment.setVisibility(View.VISIBLE);
                            comment.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mContext, AppointmentOutdoorActivity.class);
                                    intent.putExtra("extra_detail_id", "" + model.getService_type_id());
                                    mContext.startActivity(intent);
                                }
                            });
                        } else {
                            cancel.setVisibility(View.INVISIBLE);
                            comment.setText("确认付款");
                            comment.setVisibility(View.VISIBLE);
                            comment.setClickable(false);
                        }
                    } else {
                        // Any ended order whose order_status is neither 3 nor 0 hides all three
                        // buttons with GONE.
                        cancel.setVisibility(View.GONE);
                        delete.setVisibility(View.GONE);
                        comment.setVisibility(View.GONE);
                    }
                }
                break;
            case 1:
                // For status 1 the cancel button is always shown. Only a cancelable order gets the
                // confirming listener, and the others get the dark look with no listener.
                cancel.setVisibility(View.VISIBLE);
                if (model.is_cancelable()) {
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog is built on mContext. Only onConfirm posts action 1, and
                            // onCancel does nothing.
                            Util.showAlertDialog(mContext, "确定取消该订单吗？", new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    EventBus.getDefault().post(new OrderItemEvent(model, 1));
                                }

                                @Override
                                public void onCancel() {
                                }
                            });


                        }
                    });
                } else {
                    cancel.setOnClickListener(null);
                    cancel.setBackgroundResource(R.drawable.order_icon_dark);
                    cancel.setTextColor(MyApplication.singleInstance.getResources().getColor(R.color.white));
                }
                break;
            case 2:
                // Status 2 shows the cancel button dark and with no listener.
                cancel.setVisibility(View.VISIBLE);
                cancel.setOnClickListener(null);
                cancel.setBackgroundResource(R.drawable.order_icon_dark);
                cancel.setTextColor(MyApplication.singleInstance.getResources().getColor(R.color.white));
                break;
            // A cancelled order shows the cancel button as its delete button.
            case -1:         //已取消
                cancel.setVisibility(View.VISIBLE);
                // Only the label switches to delete, and the main-color look from the reset stays
                // in place.
                cancel.setText("删除订单");
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventBus.getDefault().post(new OrderItemEvent(model, 2));
                    }
                });
                break;
        }
    }
}
