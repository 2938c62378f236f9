package cn.raltazo.icareclient.bean;

import java.util.ArrayList;

/**
 * 一对一护士预约信息：护士资料、三种价格和可预约时间表
 */
public class One2OneServiceAppointmentBean extends BaseBean {
    private String id;
    private String hid;
    private String thumb;
    private String nickname;
    /**
     * A float, since it goes to the rating bar.
     */
    private float star;
    private String age;
    private String seniority;
    /** 1 男, 其他 女 */
    private int sex;
    /**
     * Whole-day, half-day and hourly prices; each stays 0 when its key is absent.
     */
    private double all_day_price;
    private double half_day_price;
    private double hour_price;
    /**
     * An ArrayList, since the screen puts it in an Intent as a Serializable extra.
     */
    private ArrayList<TimeTableBean> time_table;

    public String getId() {
        return id;
    }

    public String getHid() {
        return hid;
    }

    public String getThumb() {
        return thumb;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * 0 when the reply has no star, which the rating bar shows as empty.
     */
    public float getStar() {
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

    public double getAll_day_price() {
        return all_day_price;
    }

    public double getHalf_day_price() {
        return half_day_price;
    }

    public double getHour_price() {
        return hour_price;
    }

    /**
     * Null when time_table is absent, so check it before iterating.
     */
    public ArrayList<TimeTableBean> getTime_table() {
        return time_table;
    }
}
