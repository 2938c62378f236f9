package cn.raltazo.icareclient.ui;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.TabFragmentAdapter;
import cn.raltazo.icareclient.base.BaseActivity;
import cn.raltazo.icareclient.event.ToIndexFragmentEvent;
import cn.raltazo.icareclient.event.ToOrderFragmentEvent;
import cn.raltazo.icareclient.ui.fragment.IndexFragment;
import cn.raltazo.icareclient.ui.fragment.MyFragment;
import cn.raltazo.icareclient.ui.fragment.OrderFragment;
import cn.raltazo.icareclient.ui.my.LoginActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the home, orders and profile tabs. It switches tab when ToIndexFragmentEvent or
 * ToOrderFragmentEvent asks, and hands the results of screens that the home tab started through
 * it on to that tab.
 */
public class MainActivity extends BaseActivity {
    private ViewPager viewPager;
    private IndexFragment indexFragment;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_main;
    }

    @Override
    protected void init() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.main_tabs);
        viewPager = (ViewPager) findViewById(R.id.main_pager);
        // All three tabs stay alive, so switching tab does not rebuild them.
        viewPager.setOffscreenPageLimit(2);

        indexFragment = new IndexFragment();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(indexFragment);
        fragments.add(new OrderFragment());
        fragments.add(new MyFragment());
        List<String> titles = new ArrayList<>();
        titles.add("首页");
        titles.add("订单");
        titles.add("我的");
        TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager(), this,
                fragments, titles, 1);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // One custom view per tab from the adapter; the index stays below the tab count, so
            // getTabAt is never null.
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }
        // The first tab's custom view starts selected, matching the pager's first page.
        tabLayout.getTabAt(0).getCustomView().setSelected(true);
        // Registered once per init; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** "orderList": an order was placed, so the orders tab is shown. */
    public void onEventMainThread(ToOrderFragmentEvent event) {
        if ("orderList".equals(event.getEvent())) {
            // Index 1 is the orders tab, by the order the fragments were added.
            viewPager.setCurrentItem(1);
        }
    }

    /** "noLogin": a tab that needs an account was opened logged out, so home shows and login opens. */
    public void onEventMainThread(ToIndexFragmentEvent event) {
        if ("noLogin".equals(event.getEvent())) {
            // Index 0 is the home tab; login opens over it.
            viewPager.setCurrentItem(0);
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The home tab starts the permission screen through this activity, so its result comes
        // here; requests that a fragment started itself carry a fragment index in the upper bits.
        if ((requestCode & 0xffff0000) == 0) {
            // Passed on whatever the result code, so the home tab checks it.
            indexFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
