/*
 * Binds one ContactsBean into an item_contact card and wires the edit icon to open
 * NewContactActivity for that contact. The click handler builds the Intent with the Context given
 * to the constructor. It then casts that Context to Activity to start the screen for a result, so
 * the item must be built with an Activity, not an application context.
 */
package cn.raltazo.icareclient.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.AdapterItem;
import cn.raltazo.icareclient.adapter.ViewHolder;
import cn.raltazo.icareclient.bean.ContactsBean;
import cn.raltazo.icareclient.ui.my.NewContactActivity;
import cn.raltazo.icareclient.util.FresoLoaderHelper;

import com.facebook.drawee.view.SimpleDraweeView;

public class ContastItem implements AdapterItem<ContactsBean> {
    /**
     * Set once in the constructor and used only when the edit icon is tapped.
     */
    private Context mContext;

    public ContastItem(Context context) {
        mContext = context;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_contact;
    }

    @Override
    public void initViews(ViewHolder vh, final ContactsBean model, int position) {


        SimpleDraweeView pic = (SimpleDraweeView) vh.getView(R.id.img_pic);
        FresoLoaderHelper.load(model.getThumb(), pic);

        TextView callname = (TextView) vh.getView(R.id.tv_call_named);
        callname.setText(model.getRelation());

        TextView name = (TextView) vh.getView(R.id.tv_name);
        name.setText("姓名： " + model.getName());

        TextView sex = (TextView) vh.getView(R.id.tv_sex);
        // Sex 1 shows the male label, and every other value shows the female one.
        sex.setText("性别： " + (model.getSex() == 1 ? "男" : "女"));

        TextView phone = (TextView) vh.getView(R.id.tv_phone);
        phone.setText("电话： " + model.getMobile());

        TextView address = (TextView) vh.getView(R.id.tv_address);
        address.setText("地址： " + model.getAddress());


        ImageView edit = (ImageView) vh.getView(R.id.img_edit);
        // Each bind sets a new listener, which replaces the one from the row's earlier contact.
        // The listener captures the final model, so a tap edits the contact shown at that moment.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 111 comes back to the hosting Activity's onActivityResult, which
                // has to test for the same number to act on the edited contact.
                Intent intent = new Intent(mContext, NewContactActivity.class);
                // ContactsBean travels in the Intent, so it must be Serializable or Parcelable.
                intent.putExtra("extra_contact", model);
                ((Activity) mContext).startActivityForResult(intent, 111);
            }
        });



    }

}
