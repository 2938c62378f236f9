/*
 * Holds a date string with a list of hour slots; each slot is a TimeTable with checked and
 * subscribed flags and a long timestamp. Both the outer bean and each slot implement AdapterModel.
 * The outer bean reports 0 types and a null type key, while each slot reports 1 type and a null
 * key.
 */
package cn.raltazo.icareclient.bean;

import cn.raltazo.icareclient.adapter.AdapterModel;

import java.io.Serializable;
import java.util.ArrayList;

public class TimeTableBean extends BaseBean implements Serializable, AdapterModel {
    private String date;
    /**
     * Null until set; getTime_table returns this same list, so changes made through it are seen by
     * the bean.
     */
    private ArrayList<TimeTableBean.TimeTable> time_table;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<TimeTable> getTime_table() {
        return time_table;
    }

    public void setTime_table(ArrayList<TimeTable> time_table) {
        this.time_table = time_table;
    }

    @Override
    public int getDataTypeCount() {
        return 0;
    }

    @Override
    public Object getDataType() {
        // A null key, unlike the boxed ints returned by the other beans.
        return null;
    }

    /**
     * A non-static inner class, so each TimeTable holds a hidden reference to an enclosing
     * TimeTableBean, which must exist to construct it with new. Java serialization writes that
     * enclosing bean along with the slot.
     */
    public class TimeTable extends BaseBean implements Serializable, AdapterModel {
        private String hour;
        private boolean is_checked;
        private boolean is_subscribed;
        /**
         * A long, so it can hold values beyond the int range.
         */
        private long timestamp;

        public boolean is_checked() {
            return is_checked;
        }

        public void setIs_checked(boolean is_checked) {
            this.is_checked = is_checked;
        }

        public String getHour() {
            return hour;
        }

        public void setHour(String hour) {
            this.hour = hour;
        }

        public boolean is_subscribed() {
            return is_subscribed;
        }

        public void setIs_subscribed(boolean is_subscribed) {
            this.is_subscribed = is_subscribed;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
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
}
