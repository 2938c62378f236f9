/*
 * Binds one recovery service to an item_recovery_server row, showing its name, its introduction
 * and its thumbnail loaded via FresoLoaderHelper.
 */
package cn.raltazo.icareclient.item;

import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.AdapterItem;
import cn.raltazo.icareclient.adapter.ViewHolder;
import cn.raltazo.icareclient.bean.RecoveryServerBean;
import cn.raltazo.icareclient.util.FresoLoaderHelper;

import com.facebook.drawee.view.SimpleDraweeView;

public class RecoveryServerItem implements AdapterItem<RecoveryServerBean> {
    @Override
    public int getLayoutResId() {
        return R.layout.item_recovery_server;
    }

    @Override
    public void initViews(ViewHolder vh, RecoveryServerBean model, int position) {
        TextView tvTitle = (TextView) vh.getView(R.id.tvTitle);
        tvTitle.setText(model.getName());
        TextView tvDecription = (TextView) vh.getView(R.id.tvDecription);
        tvDecription.setText(model.getIntroduce());
        // The drawee view is looked up and cast inline, so item_recovery_server must hold img_item
        // as a SimpleDraweeView.
        FresoLoaderHelper.load(model.getThumb(), (SimpleDraweeView) vh.getView(R.id.img_item));
    }
}
