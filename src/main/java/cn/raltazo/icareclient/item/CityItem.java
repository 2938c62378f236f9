/*
 * Binds one CityBean into an item_city row: the city name goes into a text view, and the bean's
 * check flag sets a checkbox.
 */
package cn.raltazo.icareclient.item;

import android.widget.CheckBox;
import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.AdapterItem;
import cn.raltazo.icareclient.adapter.ViewHolder;
import cn.raltazo.icareclient.bean.CityBean;

public class CityItem implements AdapterItem<CityBean> {
    @Override
    public int getLayoutResId() {
        return R.layout.item_city;
    }

    @Override
    public void initViews(ViewHolder vh, CityBean model, int position) {

        TextView tv_ss_name = (TextView) vh.getView(R.id.tv_ss_name);
        tv_ss_name.setText(model.getName());

        CheckBox checkable_checkbox = (CheckBox) vh.getView(R.id.checkable_checkbox);
        // Both branches set the box. A reused row therefore never keeps the tick from the city it
        // showed before.
        if (model.isCheck()) {
            checkable_checkbox.setChecked(true);
        } else {
            checkable_checkbox.setChecked(false);
        }

    }
}
