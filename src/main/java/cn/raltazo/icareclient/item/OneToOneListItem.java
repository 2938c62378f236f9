/*
 * Binds a One2OneListBean into an item_one_to_one row for the one-to-one nurse list. It mixes
 * direct ViewHolder lookups with AQuery lookups on the same convert view. The price is built as a
 * small HTML fragment by formatPrice and rendered through Html.fromHtml. The other fields follow
 * DepartMentDetailMemberItem, with a busy or free status icon added, and all binding sits in one
 * try block.
 */
package cn.raltazo.icareclient.item;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.AdapterItem;
import cn.raltazo.icareclient.adapter.ViewHolder;
import cn.raltazo.icareclient.bean.One2OneListBean;
import cn.raltazo.icareclient.util.FresoLoaderHelper;

import com.androidquery.AQuery;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 护士一对一列表
 */
public class OneToOneListItem implements AdapterItem<One2OneListBean> {

    @Override
    public int getLayoutResId() {
        return R.layout.item_one_to_one;
    }

    @Override
    public void initViews(ViewHolder vh, One2OneListBean one2OneListBean, int position) {

        try {
            // A new AQuery wraps the row on every bind and serves only the rating bar and status
            // icon lookups.
            AQuery aq = new AQuery(vh.getConvertView());

            TextView tv_item_title = (TextView) vh.getView(R.id.tv_item_title);
            tv_item_title.setText(one2OneListBean.getNickname());

            TextView tv_money = (TextView) vh.getView(R.id.tv_money);
            // Html.fromHtml turns the font and big tags from formatPrice into styled spans, so the
            // view shows no tags.
            tv_money.setText(Html.fromHtml(formatPrice(one2OneListBean.getPrice())));

            SimpleDraweeView ivAvatar = (SimpleDraweeView) vh.getView(R.id.ivAvatar);
            FresoLoaderHelper.load(one2OneListBean.getThumb(), ivAvatar);

            // getStar must hold a decimal string. If parsing fails, control jumps to the catch and
            // the views after this line are not bound.
            aq.id(R.id.rat_num).getRatingBar().setRating(Float.parseFloat(one2OneListBean.getStar()));

            TextView tv_age = (TextView) vh.getView(R.id.tv_age);
            tv_age.setText(one2OneListBean.getAge() + "");

            TextView tv_work_time = (TextView) vh.getView(R.id.tv_work_time);
            tv_work_time.setText("护龄: " + one2OneListBean.getSeniority() + "年");
            if (one2OneListBean.getSex() == 1) {
                tv_age.setBackgroundResource(R.drawable.home_boy);
            } else {
                tv_age.setBackgroundResource(R.drawable.home_girg);
            }

            Drawable drawable = vh.getConvertView().getResources().getDrawable(R.drawable.home_certificate);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片大小，否则不显示

            if (one2OneListBean.is_validated()) {
                tv_item_title.setCompoundDrawables(null, null, drawable, null);
            } else {
                tv_item_title.setCompoundDrawables(null, null, null, null);
            }

            // Both branches set an image, so a reused row shows this nurse's status: home_mang
            // when busy and home_xian otherwise.
            ImageView imageView = aq.id(R.id.ivIsBusy).getImageView();
            if (one2OneListBean.is_busy()) {
                imageView.setImageResource(R.drawable.home_mang);
            } else {
                imageView.setImageResource(R.drawable.home_xian);
            }

        } catch (Exception e) {
            // Only the stack trace is printed. The row keeps whatever was bound before the step
            // that failed.
            e.printStackTrace();
        }
    }

    /**
     * Splits the price on "." and uses the first two pieces. For example, "128.50" gives
     * p[0]="128" and p[1]="50", which produces a red ¥128 enlarged twice, then .50 enlarged once,
     * then /天. A price without a point, such as "128", gets only the twice-enlarged whole part. A
     * null price throws before any HTML is built.
     */
    private String formatPrice(String price) {
        StringBuilder sb = new StringBuilder();
        if (price.contains(".")) {
            String[] p = price.split("\\.");
            sb.append("<font color='#ff0000'><big><big>¥" + p[0] + "</big></big><big>." + p[1] + "</big></font>/天");
        } else {
            sb.append("<font color='#ff0000'><big><big>¥" + price + "</big></big></font>/天");
        }
        return sb.toString();
    }
}
