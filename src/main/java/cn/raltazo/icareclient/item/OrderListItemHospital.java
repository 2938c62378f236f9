/*
 * Binds one order to a recycled row of the item_order_person list layout. It fills in the service
 * type, state text and images, thumbnail, price, paid sum, payment state, start and end times and
 * order number. It then uses the order's status and order_status together to decide which of the
 * cancel, delete and comment buttons appear and what they do. Button taps change no data here:
 * each posts an OrderItemEvent on the default EventBus carrying the order and an action code,
 * which is 1 for a confirmed cancel, 2 for delete and 3 for comment.
 */
package cn.raltazo.icareclient.item;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.raltazo.icareclient.MyApplication;
import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.AdapterItem;
import cn.raltazo.icareclient.adapter.ViewHolder;
import cn.raltazo.icareclient.bean.OrderListBean;
import cn.raltazo.icareclient.event.OrderItemEvent;
import cn.raltazo.icareclient.util.FresoLoaderHelper;
import cn.raltazo.icareclient.util.OnConfirmListener;
import cn.raltazo.icareclient.util.OrderStateConstants;
import cn.raltazo.icareclient.util.StateConstants;
import cn.raltazo.icareclient.util.Util;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

public class OrderListItemHospital implements AdapterItem<OrderListBean> {


    /**
     * Context given at construction. It builds the cancel confirmation dialog and supplies the
     * main color when a button's look is reset, while the white text of dark buttons comes from
     * MyApplication.singleInstance instead.
     */
    Context mContext;


    public OrderListItemHospital(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getLayoutResId() {
        // Every id looked up in initViews must exist in this layout with the cast type, because
        // each getView result is cast without a check.
        return R.layout.item_order_person;
    }

    @Override
    public void initViews(ViewHolder vh, final OrderListBean model, int position) {
        //服务类型
        TextView serviceType = (TextView) vh.getView(R.id.tv_service_type);
        // Only categories 1 and 2 set a label, and any other value leaves this text untouched.
        if (model.getService_category() == 1)
            serviceType.setText("医院陪护");
        else if (model.getService_category() == 2)
            serviceType.setText("居家陪护");
        TextView state = (TextView) vh.getView(R.id.tv_state);
        // Status -1 shows no state text and the cancelled image instead. Every other status is
        // used directly as an index into StateConstants.state, so it must lie inside that array.
        if (model.getStatus() == -1)
            state.setText("");
        else
            state.setText(StateConstants.state[model.getStatus()]);
        // The ok image marks status 3, the same ended case handled in the switch below. GONE lets
        // the hidden image take no space.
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
        TextView money = (TextView) vh.getView(R.id.tv_money);
        // The price is joined to the yuan sign by plain string concatenation with no number
        // formatting.
        money.setText("￥" + model.getPrice());
        TextView time = (TextView) vh.getView(R.id.tv_time);
        time.setText(model.getService_desc());

        TextView payMoney = (TextView) vh.getView(R.id.tv_pay_money);
        // Only order_status 1 appends the refunded note to the paid sum.
        if (model.getOrder_status() == 1) {
            payMoney.setText("￥" + model.getPay_sum() + "（已退款）");
        } else
            payMoney.setText("￥" + model.getPay_sum());
        TextView payState = (TextView) vh.getView(R.id.tv_pay_state);
        // order_status indexes OrderStateConstants.state. Values 0 and 2 are drawn in the main
        // color and every other value in the base message color: for example, 2 gives main_color
        // and 3 gives base_msg_color.
        payState.setText(OrderStateConstants.state[model.getOrder_status()]);
        if (model.getOrder_status() == 0 || model.getOrder_status() == 2) {
            payState.setTextColor(MyApplication.singleInstance.getResources().getColor(R.color.main_color));

        } else {
            payState.setTextColor(MyApplication.singleInstance.getResources().getColor(R.color.base_msg_color));
        }

        TextView startTime = (TextView) vh.getView(R.id.tv_start_time);
        // The newline puts the label on its own line above the time.
        startTime.setText("开始:\n" + model.getStart());
        TextView endTime = (TextView) vh.getView(R.id.tv_end_time);
        endTime.setText("结束:\n" + model.getEnd());

        TextView orderNO = (TextView) vh.getView(R.id.tv_order_num);
        orderNO.setText(model.getAppointment_id());
        Button cancel = (Button) vh.getView(R.id.bt_cancel);
        Button delete = (Button) vh.getView(R.id.bt_delete);
        Button comment = (Button) vh.getView(R.id.bt_comment);
        // Rows are recycled, so every listener, visibility and the cancel label and look is reset
        // here; otherwise a click handler, label, look or shown button from an earlier order would
        // remain.
        cancel.setText("取消订单");
        cancel.setBackgroundResource(R.drawable.order_icon2);
        cancel.setTextColor(mContext.getResources().getColor(R.color.main_color));
        cancel.setOnClickListener(null);
        delete.setOnClickListener(null);
        comment.setOnClickListener(null);
        // INVISIBLE keeps each button's space, so the row layout stays fixed. Only the
        // ended-but-unsettled branch below uses GONE to collapse them.
        cancel.setVisibility(View.INVISIBLE);
        delete.setVisibility(View.INVISIBLE);
        comment.setVisibility(View.INVISIBLE);

        // Statuses with no case here, such as 0, keep the reset state: all three buttons invisible
        // and no listeners.
        switch (model.getStatus()) {
            case 3:         //已结束
                // The comment and delete buttons appear only when the order has ended and
                // order_status is 3; delete posts action 2.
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
                    // A commented order gets a dark, white-text comment button with no listener.
                    // Otherwise the button has the main-color look and posts action 3 when tapped.
                    if (model.is_commented()) {
                        comment.setText("已评论");
                        comment.setOnClickListener(null);
                        comment.setBackgroundResource(R.drawable.order_icon_dark);
                        comment.setTextColor(MyApplication.singleInstance.getResources().getColor(R.color.white));
                    } else {
                        comment.setText("评价预约");
                        comment.setBackgroundResource(R.drawable.order_icon2);
                        comment.setTextColor(mContext.getResources().getColor(R.color.main_color));
                        comment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                EventBus.getDefault().post(new OrderItemEvent(model, 3));
                            }
                        });
                    }
                } else {
                    // An ended order with order_status 0 shows the comment button as a payment
                    // label, with no listener attached. Any other order_status hides all three
                    // buttons with GONE.
                    if (model.getOrder_status() == 0) {
                        cancel.setVisibility(View.INVISIBLE);

                        comment.setText("确认付款");
                        comment.setVisibility(View.VISIBLE);
                        comment.setClickable(false);
                    } else {
                        cancel.setVisibility(View.GONE);
                        delete.setVisibility(View.GONE);
                        comment.setVisibility(View.GONE);
                    }
                }
                break;
            // Status 1 always shows the cancel button, but only a cancelable order gets a working
            // listener. Otherwise the button takes the dark look and does nothing.
            case 1:
                cancel.setVisibility(View.VISIBLE);
                if (model.is_cancelable()) {
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping first opens a confirmation dialog on mContext. Only
                            // onConfirm posts action 1, and onCancel leaves the order untouched.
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
            // Status 2 shows the cancel button in the dark look with no listener.
            case 2:
                cancel.setVisibility(View.VISIBLE);
                cancel.setOnClickListener(null);
                cancel.setBackgroundResource(R.drawable.order_icon_dark);
                cancel.setTextColor(MyApplication.singleInstance.getResources().getColor(R.color.white));
                break;
            // A cancelled order shows the cancel button as its delete button, posting action 2.
            case -1:         //已取消
                cancel.setVisibility(View.VISIBLE);
                // Only the label changes here; the button keeps the main-color look set during the
                // reset.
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
