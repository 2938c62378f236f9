package cn.raltazo.icareclient.view;

import android.content.Context;
import android.util.AttributeSet;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.ui.VerticalSwipeRefreshLayout;

/**
 * UltimateRecyclerView with pull-to-refresh and load-more, declared in layouts; exposes its
 * refresh layout so a screen can switch pulling on and off.
 */
public class LoadMoreRecycleView extends UltimateRecyclerView {

    /**
     * Only layout constructors exist; it is built from XML.
     */
    public LoadMoreRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSwipeRefreshLayout getmSwipeRefreshLayout() {
        // The library's own layout: setEnabled on it turns pulling on and off.
        return mSwipeRefreshLayout;
    }
}
