package cn.raltazo.icareclient.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Head fragment for pager pages that reports its visibility to the user: onFirstUserVisible the
 * first time it is seen after init, onUserVisible on each later time, onUserInvisible when it is
 * left. Works whether the pager sets the visible hint before or after the view exists. A page in
 * the pager of another lazy fragment (the order lists in the orders tab) is seen only while that
 * fragment is seen too, and a page is seen again when its screen comes back to the front.
 */
public abstract class BaseLazyFragment extends BaseHeadFragment {

    /** init has run for the current view. */
    private boolean mViewReady;
    /** onFirstUserVisible has run for the current view. */
    private boolean mFirstVisibleDone;
    /** Last visibility reported. */
    private boolean mVisible;
    /** Between onResume and onPause. */
    private boolean mResumed;

    protected abstract void onFirstUserVisible();

    protected abstract void onUserVisible();

    protected abstract void onUserInvisible();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // super has already run init, so visibility may now be reported.
        mViewReady = true;
        // a fragment outside a pager keeps the default hint, true
        updateVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
        updateVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumed = false;
        // Leaving the screen reports onUserInvisible, and coming back reports onUserVisible.
        updateVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewReady = false;
        // Reset so that the next view gets onFirstUserVisible again.
        mFirstVisibleDone = false;
        // A recreated view starts hidden, so its first update can report visible; no
        // onUserInvisible is sent here.
        mVisible = false;
    }

    /** Reports a change of visibility to this fragment, then to the lazy pages inside it. */
    private void updateVisible() {
        if (!mViewReady) {
            return;
        }
        Fragment parent = getParentFragment();
        boolean visible = mResumed && getUserVisibleHint()
                && (!(parent instanceof BaseLazyFragment) || ((BaseLazyFragment) parent).mVisible);
        // Only changes are reported, so repeated hints or resumes call nothing.
        if (visible == mVisible) {
            return;
        }
        mVisible = visible;
        if (visible) {
            dispatchVisible();
        } else if (mFirstVisibleDone) {
            onUserInvisible();
        }
        if (getChildFragmentManager().getFragments() != null) {
            // Children update after this fragment's mVisible has changed, since their own
            // visibility reads it.
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof BaseLazyFragment) {
                    ((BaseLazyFragment) child).updateVisible();
                }
            }
        }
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
