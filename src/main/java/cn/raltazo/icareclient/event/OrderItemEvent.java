/*
 * Pairs an OrderListBean with an int type code as an event payload; both are set once in the
 * constructor, and no setters exist.
 */
package cn.raltazo.icareclient.event;

import cn.raltazo.icareclient.bean.OrderListBean;

public class OrderItemEvent {
    OrderListBean orderBean;
    int type;

    public OrderItemEvent(OrderListBean orderBean, int type) {
        this.orderBean = orderBean;
        this.type = type;
    }

    public OrderListBean getOrderBean() {
        return orderBean;
    }

    public int getType() {
        return type;
    }
}
