/*
 * Binds a CouponListBean into an item_list_coupon row. It shows the voucher amount as given, and
 * the coupon name followed by a bracketed scope label chosen from its type.
 */
package cn.raltazo.icareclient.item;

import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.AdapterItem;
import cn.raltazo.icareclient.adapter.ViewHolder;
import cn.raltazo.icareclient.bean.CouponListBean;

public class CouponListItem implements AdapterItem<CouponListBean> {
    @Override
    public int getLayoutResId() {
        return R.layout.item_list_coupon;
    }

    @Override
    public void initViews(ViewHolder vh, CouponListBean model, int position) {
        TextView money = (TextView) vh.getView(R.id.tv_money);
        money.setText(model.getVoucher());
        TextView serviceDec = (TextView) vh.getView(R.id.tv_type);
        // Type 1 adds the general-use label, 2 the hospital-care-only label and 3 the
        // home-care-only label. Any other type sets no text on tv_type.
        if (model.getType() == 1) {
            serviceDec.setText(model.getName() + "(通用券)");
        } else if (model.getType() == 2) {
            serviceDec.setText(model.getName() + "(仅用于医院陪护)");
        } else if (model.getType() == 3) {
            serviceDec.setText(model.getName() + "(仅用于居家陪护)");
        }
    }
}
