/*
 * One option of the one-to-one filter menu. Name and request value are fixed by the constructor,
 * and only the checked flag can change afterwards, through setIsCheck. Like the other list items,
 * it reports one data type and a null type object to the adapter.
 */
package cn.raltazo.icareclient.bean;

import cn.raltazo.icareclient.adapter.AdapterModel;

/**
 * 一对一筛选菜单的选项：显示名、请求参数值和是否选中
 */
public class OtoMenuBean extends BaseBean implements AdapterModel {
    private String name;
    private String value;
    private boolean isCheck;

    public OtoMenuBean(String name, String value, boolean isCheck) {
        this.name = name;
        this.value = value;
        this.isCheck = isCheck;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    @Override
    public int getDataTypeCount() {
        return 1;
    }

    @Override
    public Object getDataType() {
        return null;
    }
}
