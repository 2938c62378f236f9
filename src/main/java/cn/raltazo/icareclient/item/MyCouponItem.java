/*
 * Binds a MyCouponBean into an item_my_coupon card: coupon number, amount, start and end of
 * validity, and a name with a scope label picked from its type. The card is then styled by its
 * used flag, which swaps the background and the text colours. The Context from the constructor is
 * used only to resolve colour resources.
 */
package cn.raltazo.icareclient.item;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.AdapterItem;
import cn.raltazo.icareclient.adapter.ViewHolder;
import cn.raltazo.icareclient.bean.MyCouponBean;

public class MyCouponItem implements AdapterItem<MyCouponBean> {
    /**
     * Package-private and set only in the constructor. It must be non-null before the first bind,
     * because both styling branches read colours through it.
     */
    Context mContext;

    public MyCouponItem(Context context) {
        mContext = context;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_my_coupon;
    }

    @Override
    public void initViews(ViewHolder vh, MyCouponBean model, int position) {
        TextView code = (TextView) vh.getView(R.id.tv_code);
        code.setText("券号：" + model.getCoupon_sn());

        TextView money = (TextView) vh.getView(R.id.tv_money);
        money.setText("￥" + model.getVoucher());

        TextView startTime = (TextView) vh.getView(R.id.tv_start_time);
        startTime.setText(model.getStart());

        TextView endTime = (TextView) vh.getView(R.id.tv_end_time);
        // The end view carries the dash, so a start of A and an end of B read as "A - B" across
        // the two views.
        endTime.setText(" - " + model.getEnd());


        TextView serviceType = (TextView) vh.getView(R.id.tv_type);
        // Types 1 to 3 map to the general, hospital-care-only and home-care-only labels, written
        // in full-width brackets unlike CouponListItem. Other types set no text.
        if (model.getType() == 1) {
            serviceType.setText(model.getName() + "（通用券）");
        } else if (model.getType() == 2) {
            serviceType.setText(model.getName() + "（仅用于医院陪护）");
        } else if (model.getType() == 3) {
            serviceType.setText(model.getName() + "（仅用于居家陪护）");
        }

        RelativeLayout bg = (RelativeLayout) vh.getView(R.id.rel_bg);
        // A coupon that is not used gets the layout's background and colours back, as a recycled
        // row may have shown a used one.
        if (model.is_used()) {
            // The two branches recolour the same three views (tv1 and both dates). Any view
            // coloured in one branch must also be coloured in the other.
            bg.setBackgroundResource(R.drawable.youhuiquan_bunengyong);
            TextView textView = (TextView) vh.getView(R.id.tv1);
            textView.setTextColor(mContext.getResources().getColor(R.color.cccccc));
            startTime.setTextColor(mContext.getResources().getColor(R.color.cccccc));
            endTime.setTextColor(mContext.getResources().getColor(R.color.cccccc));
        } else {
            // setBackgroundColor replaces the used-state drawable with a plain colour, and the
            // texts go back to black_4d4d4d.
            bg.setBackgroundColor(0xFFEDE7F8);
            ((TextView) vh.getView(R.id.tv1)).setTextColor(mContext.getResources().getColor(R.color.black_4d4d4d));
            startTime.setTextColor(mContext.getResources().getColor(R.color.black_4d4d4d));
            endTime.setTextColor(mContext.getResources().getColor(R.color.black_4d4d4d));
        }


    }
}
