package cn.raltazo.icareclient.base;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raltazo.icareclient.R;

/**
 * Screen with the shared head (layout/head.xml): fills its title and left and right options.
 * The helpers do nothing when the layout has no toolbar.
 */
public abstract class BaseHeadActivity extends BaseActivity {

    /**
     * Finds a head view inside the toolbar, or null when the layout has no head.
     */
    private View headView(int id) {
        View toolbar = findViewById(R.id.toolbar);
        return toolbar == null ? null : toolbar.findViewById(id);
    }

    /**
     * Shows the text as the centred head title.
     */
    protected void setTitle(String title) {
        TextView tvTitle = (TextView) headView(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Colours the head's texts and its background, e.g. dark text on a white head.
     */
    protected void setTitleColorRes(@ColorRes int textColor, @ColorRes int headColor) {
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }
        toolbar.setBackgroundColor(ContextCompat.getColor(this, headColor));
        int color = ContextCompat.getColor(this, textColor);
        int[] ids = {R.id.tv_title, R.id.tv_left_opt, R.id.tv_opt};
        for (int id : ids) {
            TextView tv = (TextView) toolbar.findViewById(id);
            if (tv != null) {
                tv.setTextColor(color);
            }
        }
    }

    protected void setIvLeftOpt(@DrawableRes int resId) {
        ImageView iv = (ImageView) headView(R.id.iv_left_opt);
        if (iv != null) {
            iv.setImageResource(resId);
            iv.setVisibility(View.VISIBLE);
        }
    }

    protected void setLeftOptListener(View.OnClickListener listener) {
        setListener(R.id.iv_left_opt, listener);
        setListener(R.id.tv_left_opt, listener);
    }

    protected void setIvOpt(@DrawableRes int resId) {
        ImageView iv = (ImageView) headView(R.id.iv_opt);
        if (iv != null) {
            iv.setImageResource(resId);
            iv.setVisibility(View.VISIBLE);
        }
    }

    protected void setTvOpt(String text) {
        TextView tv = (TextView) headView(R.id.tv_opt);
        if (tv != null) {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the click on the right option, whether it shows an icon or a text.
     */
    protected void setOptListener(View.OnClickListener listener) {
        setListener(R.id.iv_opt, listener);
        setListener(R.id.tv_opt, listener);
    }

    private void setListener(int id, View.OnClickListener listener) {
        View view = headView(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
}
