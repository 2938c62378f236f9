/*
 * Holds one nurse's profile as the server sends it: name, photo, star rating kept as text, age,
 * seniority, sex code and the validated flag, which Gson reads from the is_validated key. Only
 * getters are shown, so values are set only when the object is built from data. For list adapters
 * it reports one data type and a null type object.
 */
package cn.raltazo.icareclient.bean;

import cn.raltazo.icareclient.adapter.AdapterModel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 护士信息（护理组成员）
 */
public class NurseBean extends BaseBean implements Serializable, AdapterModel {
    private String nickname;
    private String thumb;
    /**
     * A string that the rows parse with Float.parseFloat.
     */
    private String star;
    private String age;
    private String seniority;
    /** 1 男, 其他 女 */
    private int sex;
    /** 是否已认证 */
    @SerializedName("is_validated")
    private boolean isValidated;

    public String getNickname() {
        return nickname;
    }

    public String getThumb() {
        return thumb;
    }

    public String getStar() {
        return star;
    }

    public String getAge() {
        return age;
    }

    public String getSeniority() {
        return seniority;
    }

    public int getSex() {
        return sex;
    }

    public boolean isValidated() {
        return isValidated;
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
