/*
 * Home tab of the app, showing auto-scrolling slides, a current-city label, two buttons that open
 * ChoiceServiceActivity for home or hospital care, and a hotline number. init builds the views and
 * listeners, then calls initData, which pull-to-refresh also reruns. initData reads the stored
 * city, or stores a default one, and then sends two requests: one for the slides and one for the
 * hotline. A city change arrives as a CityChangeEvent while the fragment is registered with
 * EventBus, which is from its first onResume until onDestroy. Tapping the hotline checks the
 * CALL_PHONE permission and either opens the permission screen or shows the call prompt; a grant
 * reported back in onActivityResult shows the prompt too.
 */
package cn.raltazo.icareclient.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.MyAdAdapter;
import cn.raltazo.icareclient.base.BaseHeadFragment;
import cn.raltazo.icareclient.bean.CityBean;
import cn.raltazo.icareclient.bean.HotLineBean;
import cn.raltazo.icareclient.bean.SlideBean;
import cn.raltazo.icareclient.event.CityChangeEvent;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.CachePolicy;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.HttpHandlerFactory;
import cn.raltazo.icareclient.http.Response;
import cn.raltazo.icareclient.permissions.PermissionsActivity;
import cn.raltazo.icareclient.permissions.PermissionsChecker;
import cn.raltazo.icareclient.ui.ChoiceServiceActivity;
import cn.raltazo.icareclient.ui.CitySelectActivity;
import cn.raltazo.icareclient.ui.IndexSlideDetailActivity;
import cn.raltazo.icareclient.util.AccountHelper;
import cn.raltazo.icareclient.util.DeviceUtil;
import cn.raltazo.icareclient.util.LPhone;
import cn.raltazo.icareclient.util.OnConfirmListener;
import cn.raltazo.icareclient.util.Util;
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.loopj.android.http.RequestParams;
import com.marshalchen.ultimaterecyclerview.ui.VerticalSwipeRefreshLayout;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class IndexFragment extends BaseHeadFragment
        implements
        Toolbar.OnMenuItemClickListener {



    private VerticalSwipeRefreshLayout swipe;
    private NestedScrollView nestedScrollView;

    AutoScrollViewPager viewPager;
    CirclePageIndicator indicator;
    private Toolbar toolbar;
    /**
     * The slide adapter is built over this list; initData points the field at each parsed response
     * and passes the same list to setItems, so the click handler, which reads this field, indexes
     * the same data the pager shows.
     */
    List<SlideBean> slideBeans = new ArrayList<>();
    HotLineBean hotLineBean;
    MyAdAdapter<SlideBean> adAdapter;
    /**
     * Request code for the permission screen, matched in onActivityResult.
     */
    private static final int REQUEST_CODE = 0;
    private PermissionsChecker mPermissionsChecker;

    /**
     * Permissions checked before calling the hotline and requested through PermissionsActivity
     * when missing.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CALL_PHONE
    };
    /**
     * The current city is read from the "location" preference in initData and replaced by the city
     * in each CityChangeEvent.
     */
    CityBean cityBean;
    List<CityBean> cityBeans = new ArrayList<>();

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_index_copy;
    }


    /**
     * onResume runs each time the fragment comes back, so the isRegistered check keeps it from
     * registering more than once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Unregistering only here means city events are still delivered while the fragment is paused.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void init() {

        // 缺少权限时, 进入权限配置页面
        mPermissionsChecker = new PermissionsChecker(getContext());

        swipe = (VerticalSwipeRefreshLayout) findView(R.id.swipe);
        swipe.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        viewPager = (AutoScrollViewPager) findViewById(R.id.viewPager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // The click handler opens the slide currently shown by getCurrentItem, not the position
        // argument, and passes that bean's toString under Extra_Slide.
        adAdapter = new MyAdAdapter<SlideBean>(mContext, slideBeans) {
            @Override
            public void convert(View convertView, int position) {

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString(IndexSlideDetailActivity.Extra_Slide, slideBeans.get(viewPager.getCurrentItem()).toString());
                        overlay(IndexSlideDetailActivity.class, bundle);
                    }
                });

            }
        };
        viewPager.setAdapter(adAdapter);
        indicator.setViewPager(viewPager);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar();

        //选择开始页面

        aq.id(R.id.bt_home).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChoiceServiceActivity.class);
                intent.putExtra(ChoiceServiceActivity.EXTRA_ISHOSPITAL, false);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        });
        aq.id(R.id.bt_hospital).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChoiceServiceActivity.class);
                intent.putExtra(ChoiceServiceActivity.EXTRA_ISHOSPITAL, true);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        });


        // A vertical offset of 0 means the app bar is fully expanded; only then is pull-to-refresh
        // enabled, so dragging while collapsed scrolls the content instead.
        AppBarLayout appbar = (AppBarLayout) findView(R.id.appbar);
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset == 0) {
                    swipe.setEnabled(true);

                } else {
                    swipe.setEnabled(false);
                }

            }
        });
        swipe.setNestedScrollingEnabled(false);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();

            }
        });
        // Only a 720x1280 screen whose size rounds down to 6 as an int (6.3 becomes 6) gets text
        // size 24 and the alternative bottom icons on both buttons.
        if(LPhone.getScreenWidth(mContext)==720&&LPhone.getScreenHeight(mContext)==1280&&(int)LPhone.getScreenSizeOfDevice(mContext)==6){
            aq.id(R.id.bt_hospital).textSize(24).getTextView().setCompoundDrawablesWithIntrinsicBounds(null,null,null,getResources().getDrawable(R.drawable.home_icon_hospital_2));
            aq.id(R.id.bt_home).textSize(24).getTextView().setCompoundDrawablesWithIntrinsicBounds(null,null,null,getResources().getDrawable(R.drawable.home_icon_house_2));
        }
        initData();
    }




    /**
     * Called from init and on every pull-to-refresh, so it rebuilds the city label and listener
     * and sends both requests again each time.
     */
    private void initData() {
        // The "location" preference holds a CityBean as JSON, which is parsed back into cityBean.
        if (loadP("location") != null) {
            cityBean = Util.fromJson(loadP("location"), CityBean.class);
            setTvLeftOpt(cityBean.getName());
            tv_left_opt.setCompoundDrawablePadding(LPhone.dp2px(mContext, 4));
            tv_left_opt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_icon_address, 0);
        } else {
            // With no stored city, a default (id 424, "广州市", checked) is saved as its toString
            // text and then parsed back from the preference, so both branches set cityBean the
            // same way.
            cityBean = new CityBean();
            cityBean.setId(424);
            cityBean.setName("广州市");
            cityBean.setIsCheck(true);
            saveP("location", cityBean.toString());
            cityBean = Util.fromJson(loadP("location"), CityBean.class);
            setTvLeftOpt(cityBean.getName());
            tv_left_opt.setCompoundDrawablePadding(LPhone.dp2px(mContext, 4));
            tv_left_opt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_icon_address, 0);
        }
        // The left label opens CitySelectActivity; this fragment updates the label from
        // CityChangeEvent in onEventMainThread.
        setLeftOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                overlay(CitySelectActivity.class);

            }
        });


        RequestParams params = new RequestParams();

        // Slides use the default cache policy, so this callback may run twice, once from cache and
        // once from network; the refresh spinner stops on the first, or when the request ends.
        ApiRequester.get(mContext, HttpAPI.IndexSlide, params, HttpHandlerFactory.newInstance(mContext, new HttpHandlerFactory.AbsHttpHandlerMethod() {
            @Override
            public void ondo(Response response) {
                slideBeans = Util.fromJsonArray(response.data, SlideBean.class);
                adAdapter.setItems(slideBeans);
                adAdapter.notifyDataSetChanged();
                viewPager.startAutoScroll();
                swipe.setRefreshing(false);

            }

            @Override
            public void onFinish() {
                super.onFinish();
                swipe.setRefreshing(false);
            }
        }));


        RequestParams params1 = new RequestParams();

        // POLICY_NOCACHE means only a network response fills the hotline, and the number is also
        // stored through AccountHelper.setHotLine.
        ApiRequester.get(mContext, HttpAPI.IndexHotLine, params1, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
            @Override
            public void ondo(Response response) {
                hotLineBean = Util.fromJson(response.data, HotLineBean.class);
                aq.id(R.id.tv_hotline).text(hotLineBean.getHot_line());
                AccountHelper.setHotLine(hotLineBean.getHot_line());
                // The tap handler is attached only after the hotline has loaded, so tapping the
                // label earlier does nothing here.
                aq.id(R.id.tv_hotline).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If CALL_PHONE is missing, the permission screen opens and the call waits
                        // for onActivityResult; otherwise the prompt shows at once.
                        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                            startPermissionsActivity();
                        } else {
                            callPhone();
                        }
                    }
                });
            }
        }));


    }


    /**
     * Makes the fragment's toolbar the host activity's action bar, hides its title text and shows
     * the logo image in its place; it needs the host to be an AppCompatActivity.
     */
    private void initToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        aq.id(R.id.iv_title).image(R.drawable.home_icare).visible();
    }


    /**
     * Called on the main thread for each CityChangeEvent; it only changes the label text and sends
     * no new request.
     */
    public void onEventMainThread(CityChangeEvent event) {
        cityBean = event.getCityBean();
        setTvLeftOpt(cityBean.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Every menu item click is consumed without any action.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return true;
    }


    // 启动应用的设置
    private void startPermissionsActivity() {
        // The permission screen is started from the host activity with REQUEST_CODE 0, which
        // onActivityResult matches against.
        PermissionsActivity.startActivityForResult(getActivity(), REQUEST_CODE, PERMISSIONS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Once permission is granted, the call prompt is shown.
        if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_GRANTED) { // 拨打电话权限
            callPhone();
        }
    }

    /**
     * The number is read from the hotline label each time, both for the prompt text and on
     * confirm, so it is whatever the last hotline response set; cancelling does nothing.
     */
    private void callPhone() {
        Util.showAlertDialog(mContext, "确定拨打电话" + aq.id(R.id.tv_hotline).getText().toString(), new OnConfirmListener() {
            @Override
            public void onConfirm() {
                DeviceUtil.call(mContext, aq.id(R.id.tv_hotline).getText().toString());
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
