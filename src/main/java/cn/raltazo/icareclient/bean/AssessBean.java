package cn.raltazo.icareclient.bean;

import java.util.ArrayList;

/**
 * 评估预约的服务信息：名称、图片、服务说明和可预约时间表
 */
public class AssessBean extends BaseBean {
    private String id;
    private String name;
    private String thumb;
    private String service;
    /**
     * An ArrayList, since the screen puts it in an Intent as a Serializable extra.
     */
    private ArrayList<TimeTableBean> timetable;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getService() {
        return service;
    }

    /**
     * Returns the list itself, so changes the caller makes show in the bean.
     */
    public ArrayList<TimeTableBean> getTimetable() {
        return timetable;
    }
}
