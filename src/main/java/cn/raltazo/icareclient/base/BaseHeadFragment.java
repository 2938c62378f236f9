package cn.raltazo.icareclient.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
        mRootView = inflater.inflate(getLayoutRes(), container, false);
        mContext = getActivity();
        aq = new AQuery(getActivity(), mRootView);
        tv_left_opt = (TextView) headView(R.id.tv_left_opt);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    protected View findView(int id) {
        return mRootView.findViewById(id);
    }

    protected View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    /**
     * Finds a head view inside the toolbar, or null when the layout has no head.
     */
    private View headView(int id) {
        View toolbar = mRootView.findViewById(R.id.toolbar);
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

    protected void setTvLeftOpt(String text) {
        if (tv_left_opt != null) {
            tv_left_opt.setText(text);
            tv_left_opt.setVisibility(View.VISIBLE);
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

    protected void toActivity(Class<?> cls) {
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
        MyApplication.getSharedPreferences().edit().putLong(key, value).apply();
    }
}
