/*
 * Pager adapter over a fixed list of fragments, with titles taken from a parallel list at the same
 * index. getTabView builds a custom tab view whose layout depends on the type passed to the
 * constructor. Type 1 gives a home tab with text and an icon chosen by position. Type 2 gives an
 * order tab and type 3 a time tab, both with text only.
 */
package cn.raltazo.icareclient.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raltazo.icareclient.R;

import java.util.List;

public class TabFragmentAdapter extends FragmentStatePagerAdapter{
    private List<Fragment> mFragments;
    private List<String> mTitles;
    private int mType;
    Context mContext;
    /**
     * Type 1, 2 or 3 selects the layout in getTabView; any other value makes getTabView return
     * null.
     */
    public TabFragmentAdapter(FragmentManager fm, Context context, List<Fragment> fragments, List<String> titles,
                              int type) {
        super(fm);
        mContext = context;
        this.mFragments = fragments;
        this.mTitles = titles;
        mType = type;

    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // The count follows the fragments, so titles needs at least as many entries, because
        // getPageTitle and getTabView index it.
        return mFragments.size();
    }

    /**
     * 返回页面标题
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    public View getTabView(int position){
        View v = null;

        // Example: type 1 at position 1 inflates index_tab with mTitles.get(1) and the order icon
        // selector.
        if(mType==1) {
            v = View.inflate(mContext, R.layout.index_tab, null);
            TextView tv = (TextView) v.findViewById(R.id.textView);
            tv.setText(mTitles.get(position));
            ImageView img = (ImageView) v.findViewById(R.id.imgView);
            // Positions above 2 get no icon from this switch.
            switch (position) {
                case 0:
                    img.setImageResource(R.drawable.home_icon_house_selector);
                    break;
                case 1:
                    img.setImageResource(R.drawable.home_icon_order_selector);
                    break;

                case 2:
                    img.setImageResource(R.drawable.home_icon_me_selector);
                    break;
            }
        }
        else if(mType==2){
            v = View.inflate(mContext, R.layout.order_tab, null);
            TextView tv = (TextView) v.findViewById(R.id.textView);
            tv.setText(mTitles.get(position));
        }else if(mType==3){
            v = View.inflate(mContext, R.layout.time_tab, null);
            TextView tv = (TextView) v.findViewById(R.id.textView);
            tv.setText(mTitles.get(position));
        }
        // Null when mType is not 1, 2 or 3.
        return v;
    }
}
