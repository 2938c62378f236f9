package cn.raltazo.icareclient.base;

import android.os.Bundle;
import android.view.View;

/**
 * Head fragment for pager pages that reports its visibility to the user: onFirstUserVisible the
 * first time it is seen after init, onUserVisible on each later time, onUserInvisible when it is
 * left. Works whether the pager sets the visible hint before or after the view exists.
 */
public abstract class BaseLazyFragment extends BaseHeadFragment {

    /** init has run for the current view. */
    private boolean mViewReady;
    /** onFirstUserVisible has run for the current view. */
    private boolean mFirstVisibleDone;

    protected abstract void onFirstUserVisible();

    protected abstract void onUserVisible();

    protected abstract void onUserInvisible();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewReady = true;
        // a fragment outside a pager keeps the default hint, true
        if (getUserVisibleHint()) {
            dispatchVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!mViewReady) {
            return;
        }
        if (isVisibleToUser) {
            dispatchVisible();
        } else if (mFirstVisibleDone) {
            onUserInvisible();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewReady = false;
        mFirstVisibleDone = false;
    }

    private void dispatchVisible() {
        if (mFirstVisibleDone) {
            onUserVisible();
        } else {
            mFirstVisibleDone = true;
            onFirstUserVisible();
        }
    }
}
