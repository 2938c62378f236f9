/*
 * Starts MainActivity, waits until the hotline text and the first banner image have loaded, then
 * prints the server's base address and every visible text on screen, and saves the whole window as
 * a PNG under target. Native graphics mode is what lets the canvas draw real pixels for the
 * picture.
 */
package cn.raltazo.icareclient;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.ImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import cn.raltazo.icareclient.ui.MainActivity;

/**
 * The README's start command (not part of the test run): starts the app at MainActivity against
 * the API stand-in, prints the texts its first screen shows and draws it to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        final MainActivity activity = start(MainActivity.class);
        final TextView hotline = (TextView) activity.findViewById(R.id.tv_hotline);
        final View slides = activity.findViewById(R.id.viewPager);
        // Without this wait the print and the picture could catch the screen before its network
        // data arrives.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ImageView banner = (ImageView) slides.findViewById(R.id.img_item);
                return hotline.getText().length() > 0 && banner != null && banner.getDrawable() != null;
            }
        });
        View root = activity.getWindow().getDecorView();
        System.out.println("API stand-in: " + server.base());
        System.out.println("Screen texts:");
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, set by the screen qualifiers of the
        // Config.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is hidden or lies entirely off screen is skipped along with all its
        // children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
