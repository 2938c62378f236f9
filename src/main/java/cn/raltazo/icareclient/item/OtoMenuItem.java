/*
 * Binds one filter option to a row holding its name and a checkbox. The option's check flag sets
 * both the checkbox and the name color. Taps on the name are passed with the bean and row position
 * to the OnItemSelect callback given at construction, which decides what selecting means.
 */
package cn.raltazo.icareclient.item;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.AdapterItem;
import cn.raltazo.icareclient.adapter.ViewHolder;
import cn.raltazo.icareclient.bean.OtoMenuBean;

public class OtoMenuItem implements AdapterItem<OtoMenuBean> {
    /**
     * Callback the click listener reads when the tap happens. Replacing it through the setter
     * therefore affects rows that are already bound.
     */
    OnItemSelect onItemSelect;

    public OtoMenuItem(OnItemSelect onItemSelect) {
        this.onItemSelect = onItemSelect;
    }

    public OnItemSelect getOnItemSelect() {
        return onItemSelect;
    }

    public void setOnItemSelect(OnItemSelect onItemSelect) {
        this.onItemSelect = onItemSelect;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_oto_condition;
    }

    @Override
    public void initViews(ViewHolder vh, final OtoMenuBean model, final int position) {

        TextView tv_ss_name = (TextView) vh.getView(R.id.tv_ss_name);
        tv_ss_name.setText(model.getName());
        CheckBox checkable_checkbox = (CheckBox) vh.getView(R.id.checkable_checkbox);
        // Both branches set the color and check state, so a recycled row never keeps the previous
        // option's look.
        if (model.isCheck()) {
            tv_ss_name.setTextColor(Color.parseColor("#b55bb8"));
            checkable_checkbox.setChecked(true);
        } else {
            tv_ss_name.setTextColor(Color.BLACK);
            checkable_checkbox.setChecked(false);
        }
        // Only the name text is wired for taps, and the position captured here is the one passed
        // to this binding.
        tv_ss_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemSelect.onSelect(model, position);
            }
        });

    }


    public interface OnItemSelect {
        public abstract void onSelect(OtoMenuBean bean, int position);
    }
}
