package cn.raltazo.icareclient.util;

/**
 * Words for an order's payment status (order_status 0..3).
 */
public class OrderStateConstants {
    /**
     * Indexed by order_status; a value outside 0..3 throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] state = {"未付款", "已退款", "退款中", "已付款"};
}
