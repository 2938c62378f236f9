package cn.raltazo.icareclient.util;

/**
 * Names of the payment ways, indexed by an order's payment (0 = not paid yet).
 */
public class PayWayConstant {
    /**
     * Same numbering as the PingPayHelper channels "1".."4"; 0 shows nothing.
     */
    public static final String[] PayWay = {"", "支付宝", "微信", "银联", "现金"};
}
