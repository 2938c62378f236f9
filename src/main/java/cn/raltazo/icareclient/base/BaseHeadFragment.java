package cn.raltazo.icareclient.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.raltazo.icareclient.MyApplication;
import cn.raltazo.icareclient.R;

import com.androidquery.AQuery;

/**
 * Fragment whose layout (from getLayoutRes) includes the shared head: inflates it, prepares
 * mContext and aq over it, and calls init once per view creation. Fills the head's views and
 * offers navigation and preference helpers.
 */
public abstract class BaseHeadFragment extends Fragment {

    protected Context mContext;
    protected AQuery aq;
    /** The head's left text, null when the layout has no head. */
    protected TextView tv_left_opt;

    private View mRootView;

    protected abstract int getLayoutRes();

    protected abstract void init();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(getLayoutRes(), container, false);
        mContext = getActivity();
        aq = new AQuery(getActivity(), mRootView);
        tv_left_opt = (TextView) Head.view(mRootView, R.id.tv_left_opt);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView returned, so mRootView, mContext and aq are set; it runs again
        // each time the view is recreated.
        init();
    }

    protected View findView(int id) {
        // Call only after onCreateView; before it mRootView is null.
        return mRootView.findViewById(id);
    }

    /**
     * The same lookup as findView, under the activity's method name.
     */
    protected View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    /**
     * Shows the text as the centred head title.
     */
    protected void setTitle(String title) {
        Head.showText(mRootView, R.id.tv_title, title);
    }

    protected void setTvLeftOpt(String text) {
        Head.showText(mRootView, R.id.tv_left_opt, text);
    }

    protected void setLeftOptListener(View.OnClickListener listener) {
        Head.setListener(mRootView, listener, R.id.iv_left_opt, R.id.tv_left_opt);
    }

    protected void setIvOpt(@DrawableRes int resId) {
        Head.showImage(mRootView, R.id.iv_opt, resId);
    }

    /**
     * Sets the click on the right option, whether it shows an icon or a text.
     */
    protected void setOptListener(View.OnClickListener listener) {
        Head.setListener(mRootView, listener, R.id.iv_opt, R.id.tv_opt);
    }

    protected void toActivity(Class<?> cls) {
        // getActivity is null once the fragment is detached, so call this only while attached.
        startActivity(new Intent(getActivity(), cls));
    }

    protected void overlay(Class<?> cls) {
        overlay(cls, null);
    }

    protected void overlay(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(getActivity(), cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /**
     * @return the saved value, or null when the key was never saved
     */
    protected String loadP(String key) {
        return MyApplication.getSharedPreferences().getString(key, null);
    }

    protected void saveP(String key, String value) {
        MyApplication.getSharedPreferences().edit().putString(key, value).apply();
    }

    protected void saveP(String key, long value) {
        // Saved as a long, so it must be read back with getLong; loadP reads strings and fails on
        // this key.
        MyApplication.getSharedPreferences().edit().putLong(key, value).apply();
    }
}
