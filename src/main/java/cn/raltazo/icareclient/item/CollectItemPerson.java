/*
 * Binds a favourite that points to a single nurse into an item_nurse row, reading every field from
 * the nested getMsg() object. Unlike CollectItemGroup, it shows age and seniority instead of the
 * hospital. It also picks the background of the age badge from the sex code.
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

public class CollectItemPerson implements AdapterItem<CollectListBean> {
    @Override
    public int getLayoutResId() {
        return R.layout.item_nurse;
    }

    @Override
    public void initViews(ViewHolder vh, CollectListBean model, int position) {

        TextView name = (TextView) vh.getView(R.id.tv_item_title);
        name.setText(model.getMsg().getTitle());

        SimpleDraweeView ivIndexBg = (SimpleDraweeView) vh.getView(R.id.img_item);
        FresoLoaderHelper.load(model.getMsg().getThumb(), ivIndexBg);


        RatingBar star = (RatingBar) vh.getView(R.id.rat_num);
        star.setRating(model.getMsg().getStar());

        TextView age = (TextView) vh.getView(R.id.tv_age);
        age.setText(model.getMsg().getAge());

        TextView workTime = (TextView) vh.getView(R.id.tv_work_time);
        // The seniority follows a fixed label with no unit appended, so a value of 5 shows as
        // 护龄：5.
        workTime.setText("护龄："+model.getMsg().getSeniority());

        // Sex 1 picks the home_boy badge. Any other value, including 0 or an unknown code, falls
        // through to home_girg.
        if (model.getMsg().getSex()==1){
            age.setBackgroundResource(R.drawable.home_boy);
        }else {
            age.setBackgroundResource(R.drawable.home_girg);
        }


        TextView money = (TextView) vh.getView(R.id.tv_money);
        // The price is shown as raw text after the yuan sign, in the same way as in
        // CollectItemGroup.
        money.setText("￥" + model.getMsg().getPrice());





    }
}
