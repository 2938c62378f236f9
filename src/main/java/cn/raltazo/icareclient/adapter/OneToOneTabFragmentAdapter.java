/*
 * Pager adapter whose page count and titles come from a list of titles and whose pages come from a
 * list of fragments. getItem returns the fragment at the same position as its title. getTabView
 * builds a custom tab view from the oto_tab layout showing that title. Only the five-argument
 * constructor stores a fragment list and a type, and the other two constructors set just the
 * context and titles.
 */
package cn.raltazo.icareclient.adapter;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.raltazo.icareclient.R;

import java.util.List;

public class OneToOneTabFragmentAdapter extends FragmentStatePagerAdapter{
    private List<Fragment> mFragments;
    private List<String> mTitles;
    PopupWindow pop;
    private int mType;
    Context mContext;
    TabLayout tabs;
    /**
     * getCount uses titles while getItem indexes fragments, so title i should label fragment i and
     * both lists should be the same length.
     */
    public OneToOneTabFragmentAdapter(FragmentManager fm, Context context, List<Fragment> fragments, List<String> titles,
                                      int type) {
        super(fm);
        mContext = context;
        this.mFragments = fragments;
        this.mTitles = titles;
        mType = type;

    }

    /**
     * Sets only the context and titles; getCount, getPageTitle and getTabView work from the titles
     * alone.
     */
    public OneToOneTabFragmentAdapter(FragmentManager manager, Context mContext, List<String> titles) {
        super(manager);
        this.mContext=mContext;
        this.mTitles=titles;
    }
    /**
     * Only this constructor sets tabs.
     */
    public OneToOneTabFragmentAdapter(FragmentManager manager, Context mContext, List<String> titles,TabLayout tabs) {
        super(manager);
        this.mContext=mContext;
        this.mTitles=titles;
        this.tabs=tabs;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count follows the title list, not the fragment list.
        return mTitles.size();
    }

    /**
     * 返回页面标题
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    public View getTabView(int position){
        // Inflated on its own: the tab layout adds it to the tab.
        View v = View.inflate(mContext, R.layout.oto_tab, null);
        TextView tv = (TextView)v.findViewById(R.id.textView);
        // The position indexes mTitles, so it must be below getCount.
        tv.setText(mTitles.get(position));
        return v;
    }
}
