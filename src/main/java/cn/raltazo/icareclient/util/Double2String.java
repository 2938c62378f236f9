package cn.raltazo.icareclient.util;

import java.util.Locale;

/**
 * Money amounts as text.
 */
public class Double2String {

    /** Two decimals, e.g. 120 gives "120.00" */
    public static String valueWith_2_point(double value) {
        // Locale.US keeps the dot as decimal mark under every device locale.
        return String.format(Locale.US, "%.2f", value);
    }
}
