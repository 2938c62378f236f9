/*
 * One hospital search result, an id and a name. Unlike most beans here, both can be set after
 * construction. It reports one data type and a null type object for the list adapter.
 */
package cn.raltazo.icareclient.bean;

import cn.raltazo.icareclient.adapter.AdapterModel;

/**
 * 医院搜索结果项
 */
public class SearchResultBean extends BaseBean implements AdapterModel {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
