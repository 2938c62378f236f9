/*
 * Binds one CommentBean into an item_department_comment row: the poster's nickname, the comment
 * text, the time and the avatar. Each text is shown exactly as the bean returns it.
 */
package cn.raltazo.icareclient.item;

import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.AdapterItem;
import cn.raltazo.icareclient.adapter.ViewHolder;
import cn.raltazo.icareclient.bean.CommentBean;
import cn.raltazo.icareclient.util.FresoLoaderHelper;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 医院详情列表的适配器
 */

public class DepartMentCommentItem implements AdapterItem<CommentBean> {

    @Override
    public int getLayoutResId() {
        return R.layout.item_department_comment;
    }

    @Override
    public void initViews(ViewHolder vh, CommentBean commentBean, int position) {
        TextView tvCommentPoster = (TextView) vh.getView(R.id.tvCommentPoster);
        tvCommentPoster.setText(commentBean.getNickname());
        TextView tvCommentContent = (TextView) vh.getView(R.id.tvCommentContent);
        tvCommentContent.setText(commentBean.getContent());
        TextView tvCommentTime = (TextView) vh.getView(R.id.tvCommentTime);
        // The time string is not parsed or reformatted here, so any date layout must already be in
        // the bean's value.
        tvCommentTime.setText(commentBean.getTime());
        SimpleDraweeView img_item = (SimpleDraweeView) vh.getView(R.id.img_item);
        // The avatar address is passed to FresoLoaderHelper, which fills the SimpleDraweeView.
        FresoLoaderHelper.load(commentBean.getThumb(), img_item);
    }

}
