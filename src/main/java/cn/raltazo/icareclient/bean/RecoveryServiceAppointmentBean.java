/*
 * Carries what the recovery booking screen shows for one service: its id, name and image, the
 * bookable time slots and the packages to choose from. Each package is a nested Meal with a name,
 * a description and a price. The slots come from the timetable key, not time_table as in the nurse
 * and group beans. Only getters are shown.
 */
package cn.raltazo.icareclient.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 康复服务预约信息：名称、图片、套餐和可预约时间表
 */
public class RecoveryServiceAppointmentBean extends BaseBean {
    private String id;
    private String name;
    private String thumb;
    /**
     * An ArrayList, since the screen puts it in an Intent as a Serializable extra.
     */
    private ArrayList<TimeTableBean> timetable;
    private List<Meal> meal;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public ArrayList<TimeTableBean> getTimetable() {
        return timetable;
    }

    public List<Meal> getMeal() {
        return meal;
    }

    /**
     * 套餐；id 在提交时作为 meal 发送
     */
    public static class Meal {
        private String id;
        private String name;
        private String introduce;
        /**
         * The package price as a number, unlike the one-to-one list bean, which keeps its price as
         * text.
         */
        private double price;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIntroduce() {
            return introduce;
        }

        public double getPrice() {
            return price;
        }
    }
}
