/*
 * Holds one order's fields as flat properties, each reached through a plain getter and setter. It
 * also exposes itself to the adapter layer through AdapterModel. The two adapter methods at the
 * end report a fixed type count of 4 and use service_type as the per-item type key, so that one
 * field decides how an order is classified there.
 */
package cn.raltazo.icareclient.bean;

import cn.raltazo.icareclient.adapter.AdapterModel;

import java.io.Serializable;

public class OrderListBean extends BaseBean implements Serializable, AdapterModel {
    /**
     * Also returned, boxed, by getDataType; it stays 0 until set.
     */
    private int service_type;
    private String name;
    private int service_category;
    private String service_desc;
    /**
     * Price and pay_sum are kept as strings exactly as assigned; nothing in this class parses or
     * rounds them.
     */
    private String price;
    private int status;
    /**
     * Status and order_status are separate ints, each 0 by default; setting one does not touch the
     * other.
     */
    private int order_status;
    private String thumb;
    private String pay_sum;
    private String service_type_id;
    private String start;
    private String end;
    private String appointment_id;
    /**
     * Both flags default to false until set, and are read through is_commented() and
     * is_cancelable() rather than getter-style names.
     */
    private boolean is_commented;
    private boolean is_cancelable;

    public String getAppointment_id() {
        return appointment_id;
    }

    public void setAppointment_id(String appointment_id) {
        this.appointment_id = appointment_id;
    }

    public boolean is_cancelable() {
        return is_cancelable;
    }

    public void setIs_cancelable(boolean is_cancelable) {
        this.is_cancelable = is_cancelable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getService_category() {
        return service_category;
    }

    public void setService_category(int service_category) {
        this.service_category = service_category;
    }

    public String getService_desc() {
        return service_desc;
    }

    public void setService_desc(String service_desc) {
        this.service_desc = service_desc;
    }

    public int getService_type() {
        return service_type;
    }

    public void setService_type(int service_type) {
        this.service_type = service_type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getPay_sum() {
        return pay_sum;
    }

    public void setPay_sum(String pay_sum) {
        this.pay_sum = pay_sum;
    }

    public String getService_type_id() {
        return service_type_id;
    }

    public void setService_type_id(String service_type_id) {
        this.service_type_id = service_type_id;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public boolean is_commented() {
        return is_commented;
    }

    public void setIs_commented(boolean is_commented) {
        this.is_commented = is_commented;
    }

    @Override
    public int getDataTypeCount() {
        // Fixed at 4 for every order, whatever its field values.
        return 4;
    }

    @Override
    public Object getDataType() {
        // Autoboxes service_type to an Integer, so an order with service_type 2 reports Integer 2
        // as its type key.
        return getService_type();
    }
}
