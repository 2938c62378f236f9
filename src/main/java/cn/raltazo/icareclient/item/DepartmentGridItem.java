/*
 * Binds a department's name into an item_department_choice cell. It is the grid counterpart of
 * DepartmentLinearItem, which fills the same tvDepartment id in a list layout.
 */
package cn.raltazo.icareclient.item;

import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.AdapterItem;
import cn.raltazo.icareclient.adapter.ViewHolder;
import cn.raltazo.icareclient.bean.DepartmentsListBean;

public class DepartmentGridItem implements AdapterItem<DepartmentsListBean> {

    @Override
    public int getLayoutResId() {
        return R.layout.item_department_choice;
    }

    @Override
    public void initViews(ViewHolder vh, DepartmentsListBean departmentsListBean, int position) {

        // Errors are printed rather than thrown, so one bad entry does not stop the grid from
        // drawing.
        try {
            TextView tvDepartment = (TextView) vh.getView(R.id.tvDepartment);
            tvDepartment.setText(departmentsListBean.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
