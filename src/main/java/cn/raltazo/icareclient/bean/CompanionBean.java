/*
 * Holds one companion for a list row: id, name, introduction text and thumb, with a single row
 * layout.
 */
package cn.raltazo.icareclient.bean;

import cn.raltazo.icareclient.adapter.AdapterModel;

/**
 * 陪伴师列表项
 */
public class CompanionBean extends BaseBean implements AdapterModel {
    /**
     * A String, since the detail screen reads it back with getStringExtra.
     */
    private String id;
    private String name;
    private String introduce;
    private String thumb;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getThumb() {
        return thumb;
    }

    @Override
    public int getDataTypeCount() {
        return 1;
    }

    @Override
    public Object getDataType() {
        // Null matches a null holder type in CommonAdapter.getView, so a recycled row tagged with
        // such a ViewHolder is reused instead of inflated again.
        return null;
    }
}
