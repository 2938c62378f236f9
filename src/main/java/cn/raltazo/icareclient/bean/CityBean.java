package cn.raltazo.icareclient.bean;

import cn.raltazo.icareclient.adapter.AdapterModel;

import java.io.Serializable;

/**
 * 城市实体类；toString 的 JSON 存为 "location" 偏好并读回
 */
public class CityBean extends BaseBean implements Serializable, AdapterModel {
    private int id;
    private String name;
    /**
     * Set on the client only; it is kept in the saved JSON under "isCheck".
     */
    private boolean isCheck;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
        // All cities share one row layout; null is a valid type, matched with null-safe equality
        // by the adapters.
        return null;
    }
}
