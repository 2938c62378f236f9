package cn.raltazo.icareclient.util;

/**
 * Words for an order's service status 0..3 (-1, cancelled, has no word).
 */
public class StateConstants {
    /**
     * Check for -1 before indexing; it throws ArrayIndexOutOfBoundsException here.
     */
    public static final String[] state = {"待确认", "待服务", "进行中", "已完成"};
}
