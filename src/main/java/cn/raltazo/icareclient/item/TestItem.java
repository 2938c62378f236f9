/*
 * Binds a scene to an item_order_group row, labelling it by position and loading the background
 * picture of the scene's thumb.
 */
package cn.raltazo.icareclient.item;

import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.AdapterItem;
import cn.raltazo.icareclient.adapter.ViewHolder;
import cn.raltazo.icareclient.bean.SceneBean;
import cn.raltazo.icareclient.util.FresoLoaderHelper;

import com.facebook.drawee.view.SimpleDraweeView;

public class TestItem implements AdapterItem<SceneBean> {
    @Override
    public int getLayoutResId() {
        return R.layout.item_order_group;
    }

    @Override
    public void initViews(ViewHolder vh, SceneBean sceneBean, int position) {
        TextView textView = (TextView) vh.getView(R.id.textView);
        // The label only joins text with the position, so position 2 shows "text2", and the bean
        // plays no part in it.
        textView.setText("text"+position);
        SimpleDraweeView ivIndexBg = (SimpleDraweeView) vh.getView(R.id.ivIndexBg);
        // The image comes from the background of getThumb, so getThumb must not be null.
        FresoLoaderHelper.load(sceneBean.getThumb().getBackground(), ivIndexBg);
    }
}
