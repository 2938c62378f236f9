package cn.raltazo.icareclient.bean;

import java.util.ArrayList;

/**
 * 护理组预约信息：科室、医院、评星、三种价格和可预约时间表
 */
public class One2GroupServiceAppointmentBean extends BaseBean {
    private String id;
    private String thumb;
    private String department;
    private String hospital;
    /**
     * A float, since it goes to the rating bar.
     */
    private float star;
    /**
     * Prices for a whole day, half a day and one hour; an absent key leaves 0.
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

    public String getThumb() {
        return thumb;
    }

    public String getDepartment() {
        return department;
    }

    public String getHospital() {
        return hospital;
    }

    public float getStar() {
        return star;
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
     * Null when the reply has no time_table key; an empty array gives an empty list.
     */
    public ArrayList<TimeTableBean> getTime_table() {
        return time_table;
    }
}
