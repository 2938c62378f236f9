/*
 * Shows the user's orders as four swipeable tabs, each an OrderListFragment. Tab index i, from 0
 * to 3, is passed to its fragment as a string under EXTRA_TYPE, so the order of fragmentList and
 * tabList must match. A TabFragmentAdapter links the pages to the TabLayout, and each tab then
 * gets the adapter's custom view. When the tab becomes visible while logged out, a
 * ToIndexFragmentEvent("noLogin") is posted after 300 ms.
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
import cn.raltazo.icareclient.event.ToIndexFragmentEvent;
import cn.raltazo.icareclient.util.AccountHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends BaseLazyFragment {

    TabLayout tabLayout;
    ViewPager viewPager;


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_order;
    }

    @Override
    protected void init() {
        setTitle("我的订单");
        tabLayout = (TabLayout) findView(R.id.tabs);
        viewPager = (ViewPager) findView(R.id.viewPager);
        // With four pages, a limit of 3 keeps every page within reach of whichever one is shown,
        // so switching tabs never destroys a list page or its loaded data.
        viewPager.setOffscreenPageLimit(3);

        initData();
    }

    public void initData() {

        List<Fragment> fragmentList = new ArrayList<>();

        for (int i = 0; i < 4; i++) {
            OrderListFragment orderListFragment = new OrderListFragment();
            Bundle bundle = new Bundle();
            // The index becomes the list's status filter, for example the third tab sends "2".
            bundle.putString(OrderListFragment.EXTRA_TYPE, i + "");
            orderListFragment.setArguments(bundle);
            fragmentList.add(orderListFragment);
        }

        List<String> tabList = new ArrayList<>();
        tabList.add("全部");
        tabList.add("待服务");
        tabList.add("进行中");
        tabList.add("已完成");

        TabFragmentAdapter fragmentAdapter = new TabFragmentAdapter(getChildFragmentManager(),
                mContext, fragmentList, tabList, 2);
        viewPager.setAdapter(fragmentAdapter);
        // setupWithViewPager and setTabsFromPagerAdapter both rebuild the tabs from the adapter,
        // which is why custom views are only attached after them.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(fragmentAdapter);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // getTabView(i) is expected to return a view for each index below getTabCount(), which
            // is four here.
            tab.setCustomView(fragmentAdapter.getTabView(i));
        }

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
        // Marks the first tab's custom view as selected so it shows its selected state before any
        // page change happens.
        tabLayout.getTabAt(0)
                .getCustomView()
                .setSelected(true);
    }


    @Override
    protected void onFirstUserVisible() {
        // Only the redirect is handled here; each OrderListFragment loads its own data.
        if (!AccountHelper.isLogin()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault()
                            .post(new ToIndexFragmentEvent("noLogin"));
                }
            }, 300);
        }
    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected void onUserVisible() {
        if (!AccountHelper.isLogin()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault()
                            .post(new ToIndexFragmentEvent("noLogin"));
                }
            }, 300);
        }
    }
}
