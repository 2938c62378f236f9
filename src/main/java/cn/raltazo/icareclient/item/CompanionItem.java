/*
 * Binds a CompanionBean into an item_companion row: its name becomes the title, its getIntroduce
 * text fills the description view, and its thumbnail goes through FresoLoaderHelper into a Fresco
 * SimpleDraweeView.
 */
package cn.raltazo.icareclient.item;

import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.AdapterItem;
import cn.raltazo.icareclient.adapter.ViewHolder;
import cn.raltazo.icareclient.bean.CompanionBean;
import cn.raltazo.icareclient.util.FresoLoaderHelper;

import com.facebook.drawee.view.SimpleDraweeView;

public class CompanionItem implements AdapterItem<CompanionBean> {
    @Override
    public int getLayoutResId() {
        return R.layout.item_companion;
    }

    @Override
    public void initViews(ViewHolder vh, CompanionBean model, int position) {


        TextView tvTitle = (TextView) vh.getView(R.id.tvTitle);
        tvTitle.setText(model.getName());
        TextView tvDecription = (TextView) vh.getView(R.id.tvDecription);
        // The description text comes from getIntroduce, not from a field with a description-like
        // name.
        tvDecription.setText(model.getIntroduce());

        SimpleDraweeView img_item = (SimpleDraweeView) vh.getView(R.id.img_item);
        FresoLoaderHelper.load(model.getThumb(), img_item);


    }
}
