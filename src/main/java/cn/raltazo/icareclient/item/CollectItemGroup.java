/*
 * Binds one favourite that points to a group into an item_nurse_group row. Title, thumbnail, star
 * rating, price and hospital all come from the nested getMsg() object, which is read again for
 * each field, so it must be non-null for every entry.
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

/**
 * 我的收藏
 */

public class CollectItemGroup implements AdapterItem<CollectListBean> {
    @Override
    public int getLayoutResId() {
        return R.layout.item_nurse_group;
    }

    @Override
    public void initViews(ViewHolder vh, CollectListBean model, int position) {
        TextView name = (TextView) vh.getView(R.id.tv_item_title);
        name.setText(model.getMsg().getTitle());

        SimpleDraweeView ivIndexBg = (SimpleDraweeView) vh.getView(R.id.img_item);
        // The thumbnail address is handed to FresoLoaderHelper together with the Fresco
        // SimpleDraweeView that shows it.
        FresoLoaderHelper.load(model.getMsg().getThumb(), ivIndexBg);


        RatingBar star = (RatingBar) vh.getView(R.id.rat_num);
        star.setRating(model.getMsg().getStar());

        TextView money = (TextView) vh.getView(R.id.tv_money);
        // The yuan sign is put in front of the raw price with no rounding or formatting, so a
        // price of 88 shows as ￥88.
        money.setText("￥" + model.getMsg().getPrice());


        TextView office = (TextView) vh.getView(R.id.tv_hospital_office);
        office.setText(model.getMsg().getHospital());



    }
}
