/*
 * Binds a CityBean's name into the item_office_choice row layout, which DepartmentLinearItem also
 * uses, so both depend on it holding tvDepartment.
 */
package cn.raltazo.icareclient.item;

import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.AdapterItem;
import cn.raltazo.icareclient.adapter.ViewHolder;
import cn.raltazo.icareclient.bean.CityBean;

public class CityListItem implements AdapterItem<CityBean> {

    @Override
    public int getLayoutResId() {
        return R.layout.item_office_choice;
    }

    @Override
    public void initViews(ViewHolder vh, CityBean cityBean, int position) {

        // If the lookup or the bean fails, the exception is printed rather than thrown, and the
        // list keeps drawing.
        try {
            TextView tvDepartment = (TextView) vh.getView(R.id.tvDepartment);
            tvDepartment.setText(cityBean.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
