package cn.raltazo.icareclient.bean;

/**
 * 陪伴、康复和评估预约提交后的订单；字段与订单详细相同
 */
public class Ordersubmit4companionbean extends OrderDetailBean {
}
