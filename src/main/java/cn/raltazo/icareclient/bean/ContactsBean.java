/*
 * Holds one contact with identity, phone, thumb, relation, sex and address parts; Serializable,
 * and a list row model with one layout since its data type is null.
 */
package cn.raltazo.icareclient.bean;

import cn.raltazo.icareclient.adapter.AdapterModel;

import java.io.Serializable;

/**
 * 联系人实体类
 */
public class ContactsBean extends BaseBean implements Serializable, AdapterModel {
    /**
     * An int id, while the city and district ids below are kept as strings.
     */
    private int id;
    private String name;
    private String mobile;
    private String thumb;
    private String relation;
    /** 1 男, 2 女 */
    private int sex;
    /** 完整地址，用于显示 */
    private String address;
    /** 城市 id，与当前城市的 id 比较 */
    private String city;
    /** 区 id */
    private String district;
    /** 详细地址（床号、门牌） */
    private String detail;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getThumb() {
        return thumb;
    }

    public String getRelation() {
        return relation;
    }

    public int getSex() {
        return sex;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public int getDataTypeCount() {
        return 1;
    }

    @Override
    public Object getDataType() {
        // Null for every contact, so CommonAdapter reuses a recycled contact row and
        // CommonRcvAdapter gives all contacts one view type.
        return null;
    }
}
