package cn.raltazo.icareclient.bean;

/**
 * 护士/护理组预约提交后的订单：订单详细的字段加上天数
 */
public class OrderSubmitBean extends OrderDetailBean {
    /**
     * "0" means the order is paid by the actual days served.
     */
    private String day;

    /**
     * Text, not a number, so compare with "0".equals(getDay()).
     */
    public String getDay() {
        return day;
    }
}
