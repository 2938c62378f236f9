/*
 * Builds a four-tab pager of OrderFragment pages, each given a "content" argument. init adds four
 * titled tabs in fixed mode, but the adapter is created and attached only on first visibility. At
 * that point setupWithViewPager and setTabsFromPagerAdapter rebuild the tabs from the adapter's
 * titles. After 40 ms the pager jumps to page 2 and back to page 0 with no animation.
 */
package cn.raltazo.icareclient.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.TabFragmentAdapter;
import cn.raltazo.icareclient.base.BaseLazyFragment;

import java.util.ArrayList;
import java.util.List;

public class TabFragment extends BaseLazyFragment {

    TabLayout tabLayout;
    ViewPager viewPager;


    @Override
    protected int getLayoutRes() {
        // findView casts the views it returns, so this layout must contain a TabLayout with id
        // tabs and a ViewPager with id viewPager.
        return R.layout.item;
    }

    @Override
    protected void init() {
        setTitle("我的订单");
        tabLayout = (TabLayout) findView(R.id.tabs);
        viewPager = (ViewPager) findView(R.id.viewPager);
        // With four pages, a limit of 3 keeps every page alive whichever one is showing.
        viewPager.setOffscreenPageLimit(3);


        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab()
                .setText("全部"));
        tabLayout.addTab(tabLayout.newTab()
                .setText("待服务"));
        tabLayout.addTab(tabLayout.newTab()
                .setText("进行中"));
        tabLayout.addTab(tabLayout.newTab()
                .setText("已完成"));



    }


    @Override
    protected void onFirstUserVisible() {

        List<Fragment> fragmentList = new ArrayList<>();

        // The number of pages comes from the four tabs added in init, so it matches the four
        // titles below.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            OrderFragment orderFragment = new OrderFragment();
            Bundle bundle = new Bundle();
            bundle.putString("content",
                    "http://blog.example/sample_user \n CSDN sample user");
            orderFragment.setArguments(bundle);
            fragmentList.add(orderFragment);
        }

        List<String> tabList = new ArrayList<>();
        tabList.add("全部");
        tabList.add("待服务");
        tabList.add("进行中");
        tabList.add("已完成");

        TabFragmentAdapter fragmentAdapter = new TabFragmentAdapter(getChildFragmentManager(),
                mContext, fragmentList, tabList, 2);
        viewPager.setAdapter(fragmentAdapter);
        // Replaces the tabs added in init with tabs built from the adapter's titles.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(fragmentAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the selected tab in step when the user swipes pages.
                tabLayout.getTabAt(position)
                        .select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // briefly switch to another page and back to the first one
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Passing false makes both jumps happen without a scroll animation; page 2 is
                // within the offscreen limit, so both pages stay alive.
                viewPager.setCurrentItem(2, false);
                viewPager.setCurrentItem(0, false);
            }
        }, 40);

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected void onUserVisible() {

    }
}
