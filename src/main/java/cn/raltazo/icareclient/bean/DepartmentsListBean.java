/*
 * Holds one hospital department, an int id and a name, as a list row model with a single layout.
 */
package cn.raltazo.icareclient.bean;

import cn.raltazo.icareclient.adapter.AdapterModel;

/**
 * 医院科室列表项
 */
public class DepartmentsListBean extends BaseBean implements AdapterModel {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getDataTypeCount() {
        return 1;
    }

    @Override
    public Object getDataType() {
        // Null, so all rows share one view type.
        return null;
    }
}
