/*
 * Binds one collected recovery entry to an item_recovery row, showing its title, its thumbnail
 * loaded via FresoLoaderHelper, and its star rating.
 */
package cn.raltazo.icareclient.item;

import android.widget.RatingBar;
import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.AdapterItem;
import cn.raltazo.icareclient.adapter.ViewHolder;
import cn.raltazo.icareclient.bean.CollectListBean;
import cn.raltazo.icareclient.util.FresoLoaderHelper;

import com.facebook.drawee.view.SimpleDraweeView;

public class Recovery4CollectItem implements AdapterItem<CollectListBean> {
    @Override
    public int getLayoutResId() {
        return R.layout.item_recovery;
    }

    @Override
    public void initViews(ViewHolder vh, CollectListBean model, int position) {

        TextView name = (TextView) vh.getView(R.id.tv_item_title);
        // Title, thumbnail and stars are all read from the bean's msg object, so getMsg must not
        // return null.
        name.setText(model.getMsg().getTitle());
        SimpleDraweeView ivIndexBg = (SimpleDraweeView) vh.getView(R.id.img_item);
        FresoLoaderHelper.load(model.getMsg().getThumb(), ivIndexBg);
        RatingBar star = (RatingBar) vh.getView(R.id.rat_num);
        // The star count goes straight to the RatingBar, which applies its own range and step.
        star.setRating(model.getMsg().getStar());
    }
}
