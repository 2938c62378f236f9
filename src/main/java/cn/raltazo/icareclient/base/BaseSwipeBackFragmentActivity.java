package cn.raltazo.icareclient.base;

import android.os.Bundle;

import cn.raltazo.icareclient.swipeback.SwipeBackActivityBase;
import cn.raltazo.icareclient.swipeback.SwipeBackLayout;

/**
 * Screen with the shared head that closes when dragged from the left edge.
 */
public abstract class BaseSwipeBackFragmentActivity extends BaseHeadActivity
        implements SwipeBackActivityBase {

    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // the content view exists by now, so it can be moved into the swipe layout
        mSwipeBackLayout = new SwipeBackLayout(this);
        mSwipeBackLayout.attachToActivity(this);
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        // Null until onPostCreate has run.
        return mSwipeBackLayout;
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        // Call only after onPostCreate; before it mSwipeBackLayout is null.
        mSwipeBackLayout.setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        mSwipeBackLayout.scrollToFinishActivity();
    }
}
