/*
 * Binds a NurseBean into an item_department_member row with nickname, avatar, star rating, age and
 * seniority. The row is then styled by sex and by validation: the sex code picks the background of
 * the age badge, and validated nurses get a certificate icon to the right of the name.
 */
package cn.raltazo.icareclient.item;

import android.graphics.drawable.Drawable;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.AdapterItem;
import cn.raltazo.icareclient.adapter.ViewHolder;
import cn.raltazo.icareclient.bean.NurseBean;
import cn.raltazo.icareclient.util.FresoLoaderHelper;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 医院详情列表的适配器
 */

public class DepartMentDetailMemberItem implements AdapterItem<NurseBean> {

    @Override
    public int getLayoutResId() {
        return R.layout.item_department_member;
    }

    @Override
    public void initViews(ViewHolder vh, NurseBean nurseBean, int position) {
        TextView tv_item_title = (TextView)vh.getView(R.id.tv_item_title);
        tv_item_title.setText(nurseBean.getNickname());

        SimpleDraweeView ivIndexBg = (SimpleDraweeView) vh.getView(R.id.img_item);
        FresoLoaderHelper.load(nurseBean.getThumb(), ivIndexBg);

        RatingBar ratingBar = (RatingBar) vh.getView(R.id.rat_num);
        // getStar returns a String here and must parse as a decimal such as "4.5". Anything else
        // throws NumberFormatException out of initViews, because nothing here catches it.
        ratingBar.setRating(Float.parseFloat(nurseBean.getStar()));

        TextView tv_age = (TextView) vh.getView(R.id.tv_age);
        // Appending an empty string turns the age into a CharSequence, so setText shows it as
        // characters.
        tv_age.setText(nurseBean.getAge()+"");

       TextView  tv_work_time=(TextView)vh.getView(R.id.tv_work_time);
        // A seniority of 3 renders as "护龄: 3年".
        tv_work_time.setText("护龄: "+nurseBean.getSeniority()+"年");
        if(nurseBean.getSex()==1){
            tv_age.setBackgroundResource(R.drawable.home_boy);
        }else{
            tv_age.setBackgroundResource(R.drawable.home_girg);
        }

        // The certificate drawable is loaded on every bind through the row's own Resources.
        Drawable drawable = vh.getConvertView().getResources().getDrawable(R.drawable.home_certificate);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片大小，否则不显示

        // Both branches set the compound drawables, so a reused row drops the icon when the new
        // nurse is not validated.
        if (nurseBean.isValidated()) {
            tv_item_title.setCompoundDrawables(null, null, drawable, null);
        } else {
            tv_item_title.setCompoundDrawables(null, null, null, null);
        }


    }
}
