package cn.raltazo.icareclient.base;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import cn.raltazo.icareclient.R;

/**
 * Screen with the shared head (layout/head.xml): fills its title and left and right options.
 * The helpers do nothing when the layout has no toolbar.
 */
public abstract class BaseHeadActivity extends BaseActivity {

    private View root() {
        // The decor view covers the whole window, so the toolbar in the content layout is found
        // from it.
        return getWindow().getDecorView();
    }

    /**
     * Shows the text as the centred head title.
     */
    protected void setTitle(String title) {
        Head.showText(root(), R.id.tv_title, title);
    }

    /**
     * Colours the head's texts and its background, e.g. dark text on a white head.
     */
    protected void setTitleColorRes(@ColorRes int textColor, @ColorRes int headColor) {
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }
        // Both arguments are colour resource ids, resolved here; passing colour values would not
        // work.
        toolbar.setBackgroundColor(ContextCompat.getColor(this, headColor));
        int color = ContextCompat.getColor(this, textColor);
        int[] ids = {R.id.tv_title, R.id.tv_left_opt, R.id.tv_opt};
        for (int id : ids) {
            TextView tv = (TextView) toolbar.findViewById(id);
            // A head missing one of these texts still colours the others.
            if (tv != null) {
                tv.setTextColor(color);
            }
        }
    }

    protected void setIvLeftOpt(@DrawableRes int resId) {
        Head.showImage(root(), R.id.iv_left_opt, resId);
    }

    protected void setLeftOptListener(View.OnClickListener listener) {
        Head.setListener(root(), listener, R.id.iv_left_opt, R.id.tv_left_opt);
    }

    protected void setIvOpt(@DrawableRes int resId) {
        Head.showImage(root(), R.id.iv_opt, resId);
    }

    protected void setTvOpt(String text) {
        Head.showText(root(), R.id.tv_opt, text);
    }

    /**
     * Sets the click on the right option, whether it shows an icon or a text.
     */
    protected void setOptListener(View.OnClickListener listener) {
        Head.setListener(root(), listener, R.id.iv_opt, R.id.tv_opt);
    }
}
