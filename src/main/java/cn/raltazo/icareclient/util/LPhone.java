/*
 * Reads the display metrics of a context's resources to convert dp and to report the screen size.
 */
package cn.raltazo.icareclient.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures of the device.
 */
public class LPhone {

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 gives 5, where truncation would give 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Diagonal in inches */
    public static double getScreenSizeOfDevice(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double width = dm.widthPixels / dm.xdpi;
        double height = dm.heightPixels / dm.ydpi;
        // Pixels divided by dots per inch give the size of each side in inches, and Pythagoras
        // gives the diagonal.
        return Math.sqrt(width * width + height * height);
    }
}
