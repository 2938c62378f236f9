package cn.raltazo.icareclient.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raltazo.icareclient.R;

/**
 * The shared head (layout/head.xml) inside a screen's or a tab's view: shows a text or an icon in
 * one of its views and sets their clicks. Does nothing when the layout has no head.
 */
final class Head {

    /** A head view inside the toolbar, or null when the layout has no head. */
    static View view(View root, int id) {
        // Searching inside the toolbar means a view with the same id elsewhere in the layout is
        // not matched.
        View toolbar = root.findViewById(R.id.toolbar);
        return toolbar == null ? null : toolbar.findViewById(id);
    }

    static void showText(View root, int id, String text) {
        // The id must name a TextView, or the cast throws ClassCastException.
        TextView tv = (TextView) view(root, id);
        if (tv != null) {
            tv.setText(text);
            // Made visible whenever set, even for null or empty text.
            tv.setVisibility(View.VISIBLE);
        }
    }

    static void showImage(View root, int id, int resId) {
        ImageView iv = (ImageView) view(root, id);
        if (iv != null) {
            iv.setImageResource(resId);
            iv.setVisibility(View.VISIBLE);
        }
    }

    /** Sets the click of an option, whether it shows an icon or a text. */
    static void setListener(View root, View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            View view = view(root, id);
            if (view != null) {
                // A null listener removes the click handler.
                view.setOnClickListener(listener);
            }
        }
    }
}
