/*
 * Shows a paged list of results fetched from the SearchOTO endpoint for one search result passed
 * in by the starting screen, with four tabs that open drop-down menus for filtering and sorting.
 * init reads that result and builds the tabs, the recycler list and their listeners, then calls
 * initData. initData, pull-to-refresh and every menu choice all go through loadData, which fetches
 * page 1 and replaces the list. Scrolling to the end calls loadmore, which requests the next
 * 10-item page with the same conditions and appends it. All requests read one shared
 * OtoSeachConditionBean that tab taps and menu choices change, and the two loaders share the list
 * field and together decide whether load-more stays on.
 */
package cn.raltazo.icareclient.ui;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.AdapterItem;
import cn.raltazo.icareclient.adapter.CommonAdapter;
import cn.raltazo.icareclient.adapter.CommonRcvAdapter;
import cn.raltazo.icareclient.adapter.OneToOneTabFragmentAdapter;
import cn.raltazo.icareclient.base.BaseSwipeBackFragmentActivity;
import cn.raltazo.icareclient.bean.One2OneListBean;
import cn.raltazo.icareclient.bean.OtoMenuBean;
import cn.raltazo.icareclient.bean.OtoSeachConditionBean;
import cn.raltazo.icareclient.bean.SearchResultBean;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.CachePolicy;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.HttpHandlerFactory;
import cn.raltazo.icareclient.http.Response;
import cn.raltazo.icareclient.item.OneToOneListItem;
import cn.raltazo.icareclient.item.OtoMenuItem;
import cn.raltazo.icareclient.util.Util;
import cn.raltazo.icareclient.view.LoadMoreRecycleView;

import com.loopj.android.http.RequestParams;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class OneToOneActivity extends BaseSwipeBackFragmentActivity {

    /**
     * Backing list for the rows and for item clicks; loadData swaps in a new list for each first
     * page, loadmore appends to it, and its size decides the next page number.
     */
    List<One2OneListBean> one2OneListBeans = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;
    CommonRcvAdapter<One2OneListBean> simpleRecyclerViewAdapter;
    private LoadMoreRecycleView ultimateRecyclerView;
    private TabLayout tabs;
    OneToOneTabFragmentAdapter oneToOneTabFragmentAdapter;
    /**
     * The most recently opened filter menu; each showMenuPop call builds a new window, and the
     * callbacks inside it dismiss whatever this field holds at that moment.
     */
    PopupWindow menuPop;

    SearchResultBean searchResultBean;
    /**
     * Filter and sort state sent with every request; it starts as a freshly built bean and is
     * changed in place by tab taps and menu choices, never replaced.
     */
    OtoSeachConditionBean otoSeachConditionBean = new OtoSeachConditionBean();

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_one_to_one;
    }

    @Override
    protected boolean isApplyKitKatTranslucency() {
        return true;
    }

    @Override
    protected void init() {
        // The starting screen must pass the search result as JSON under this key; its name becomes
        // the title and its id is sent as hid with every request.
        searchResultBean = Util.fromJson(getIntent().getStringExtra("searchResultBeans"), SearchResultBean.class);
        setTitle(searchResultBean.getName());
        setIvLeftOpt(R.drawable.my_backoff);
        setLeftOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tabs = (TabLayout) findViewById(R.id.tabs);
        ultimateRecyclerView = (LoadMoreRecycleView) findViewById(R.id.recyclerView);


        List<String> mTitles = new ArrayList<>();
        mTitles.add("评价");
        mTitles.add("收费");
        mTitles.add("性别");
        mTitles.add("全部");
        // Four titles give four tabs, and the click wiring below addresses indexes 0 to 3, so the
        // titles and those indexes must change together.
        oneToOneTabFragmentAdapter = new OneToOneTabFragmentAdapter(getSupportFragmentManager(),mContext, mTitles, tabs);
        tabs.setTabsFromPagerAdapter(oneToOneTabFragmentAdapter);
        // Each tab gets the adapter's custom view so showMenuPop can reach the textView label
        // inside it.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            tab.setCustomView(oneToOneTabFragmentAdapter.getTabView(i));
        }
        ((View) tabs.getTabAt(0).getCustomView().getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otoSeachConditionBean.setSort("0");
                showMenuPop(v, otoSeachConditionBean.getEvalute());
            }
        });
        ((View) tabs.getTabAt(1).getCustomView().getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otoSeachConditionBean.setSort("1");

                showMenuPop(v, otoSeachConditionBean.getPrice());
            }
        });
        ((View) tabs.getTabAt(2).getCustomView().getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuPop(v, otoSeachConditionBean.getSex());
            }
        });
        ((View) tabs.getTabAt(3).getCustomView().getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuPop(v, otoSeachConditionBean.getBusy());
            }
        });

        // Rows are always OneToOneListItem; the adapter starts on the field list and later
        // receives replacement lists through updateData.
        simpleRecyclerViewAdapter = new CommonRcvAdapter<One2OneListBean>(one2OneListBeans) {

            @Override
            protected AdapterItem<One2OneListBean> initItemView(Object type) {
                return new OneToOneListItem();
            }
        };

        //Set layout manager
        linearLayoutManager = new LinearLayoutManager(mContext);
        ultimateRecyclerView.setLayoutManager(linearLayoutManager);
        //Set Adapter
        ultimateRecyclerView.setAdapter(simpleRecyclerViewAdapter);
        ultimateRecyclerView.setItemAnimator(new DefaultItemAnimator());
        ultimateRecyclerView.addItemDecoration(
                new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL_LIST));

        ultimateRecyclerView.enableLoadmore();
        simpleRecyclerViewAdapter.setOnItemClickListener(new CommonRcvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object object) {
                Bundle bundle = new Bundle();
                // The position indexes the field list, which matches the adapter because both
                // loaders hand that same list to updateData; the chosen item travels to the detail
                // screen as JSON.
                bundle.putString(NurseDetailActivity.EXTRA_NURSE, gson.toJson(one2OneListBeans.get(position)));

                overlay(NurseDetailActivity.class, bundle);
            }
        });
        ultimateRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        ultimateRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                loadmore(true);
            }
        });

        // Load-more stays off until the first page arrives; loadData turns it back on only when
        // that page is full.
        ultimateRecyclerView.disableLoadmore();
        ultimateRecyclerView.setRefreshing(true);
        initData();
        AppBarLayout appbar = findView(R.id.appbar);
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(final AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of 0 means the app bar is fully expanded; pull-to-refresh works only
                // then, so a downward drag with the bar partly collapsed does not start a reload.
                if (verticalOffset == 0) {
                    ultimateRecyclerView.getmSwipeRefreshLayout().setEnabled(true);
                } else {
                    ultimateRecyclerView.getmSwipeRefreshLayout().setEnabled(false);
                }

            }
        });
    }

    /**
     * Fetches page 1 with the given conditions and replaces the list; used by the first load,
     * pull-to-refresh and menu choices.
     */
    private void loadData(OtoSeachConditionBean otoSeachConditionBean) {
        RequestParams params = new RequestParams();
        params.put("hid", searchResultBean.getId());
        //0表示评分 1表示收费
        params.put("sort", otoSeachConditionBean.getSortSelect());
        params.put("sex", otoSeachConditionBean.getSexMenuSelect().getValue() );
        params.put("status", otoSeachConditionBean.getBusyMenuSelect().getValue());

        // is_desc follows the active sort: sort 0 reads the evaluation menu's choice, anything
        // else reads the price menu's. For example, after tapping the fee tab sort is 1 and the
        // price choice is sent.
        if(otoSeachConditionBean.getSortSelect().equals("0")){
            params.put("is_desc",otoSeachConditionBean.getSortMenuSelect().getValue());
        }else {
            params.put("is_desc", otoSeachConditionBean.getPriceMenuSelect().getValue());
        }

        // Always page 1, so results replace the list rather than append to it.
        params.put("page", "1");
        params.put("length", "10");
        ultimateRecyclerView.setRefreshing(true);
        ApiRequester.get(mContext, HttpAPI.SearchOTO, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
            @Override
            public void ondo(Response response) {


                try {
                    // A parse failure throws before this assignment and is swallowed below,
                    // leaving the list and load-more as they were.
                    one2OneListBeans = Util.fromJsonArray(response.data, One2OneListBean.class);
                    // A page of exactly 10 items may have more behind it, so load-more is switched
                    // back on. Fewer than 10 switch it off, also when an earlier list had it on.
                    if (one2OneListBeans.size() == 10) {
                        ultimateRecyclerView.reenableLoadmore();
                    } else {
                        ultimateRecyclerView.disableLoadmore();
                    }
                    simpleRecyclerViewAdapter.updateData(one2OneListBeans);

                } catch (Exception e) {
                }
            }

            @Override
            public void onfail(Response response) {
                super.onfail(response);
                // A failed first page empties the visible list and stops paging.
                one2OneListBeans.clear();
                ultimateRecyclerView.disableLoadmore();
                simpleRecyclerViewAdapter.updateData(one2OneListBeans);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Hides the spinner that was turned on before the request.
                ultimateRecyclerView.setRefreshing(false);
            }

        }));
    }


    @Override
    protected void initData() {
        super.initData();
        loadData(otoSeachConditionBean);
    }

    /**
     * Requests the page after the ones already held, with the same parameters as loadData. With 20
     * items the page is 20 / 10 + 1 = 3, and with 15 items integer division gives 2.
     */
    @Override
    protected void loadmore(boolean isShowLoading) {

        RequestParams params = new RequestParams();
        params.put("hid", searchResultBean.getId());
        params.put("sort", otoSeachConditionBean.getSortSelect());
        params.put("sex", otoSeachConditionBean.getSexMenuSelect().getValue());
        params.put("status", otoSeachConditionBean.getBusyMenuSelect().getValue());
        if (otoSeachConditionBean.getSortSelect().equals("0")) {
            params.put("is_desc", otoSeachConditionBean.getSortMenuSelect().getValue());
        } else {
            params.put("is_desc", otoSeachConditionBean.getPriceMenuSelect().getValue());
        }
        // next page number, pages hold 10 items
        params.put("page", (one2OneListBeans.size() / 10 + 1) + "");
        params.put("length", "10");
        ApiRequester.get(mContext, HttpAPI.SearchOTO, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
            @Override
            public void ondo(Response response) {

                try {
                    // A page shorter than 10 (or empty) means the server has no more results, so
                    // load-more is switched off.
                    if (Util.fromJsonArray(response.data, One2OneListBean.class).size() < 10) {
                        ultimateRecyclerView.disableLoadmore();
                    }
                    // New items go after the existing ones, and the grown list is handed to the
                    // adapter again.
                    one2OneListBeans.addAll(Util.fromJsonArray(response.data, One2OneListBean.class));
                    simpleRecyclerViewAdapter.updateData(one2OneListBeans);
                    // The spinner is stopped here only for a non-cached response; onFinish stops
                    // it as well.
                    if (!response.isCache) {
                        ultimateRecyclerView.setRefreshing(false);
                    }
                } catch (Exception e) {


                    e.printStackTrace();
                }

            }

            @Override
            public void onfail(Response response) {
                super.onfail(response);
                // On failure the rows already shown stay, but no further page is requested.
                ultimateRecyclerView.disableLoadmore();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ultimateRecyclerView.setRefreshing(false);
            }

        }));
    }


    /**
     * Opens a full-width drop-down under the tapped tab listing the given menu entries, with the
     * tab's label highlighted while it is open.
     */
    private void showMenuPop(View v, final List<OtoMenuBean> otoMenuBeans) {
        final TextView txt = (TextView) v.findViewById(R.id.textView);
        txt.setTextColor(Color.parseColor("#b55bb8"));
        // setBounds is needed because setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, draws the drawable only within bounds already set.
        Drawable drawable = getResources().getDrawable(R.drawable.home_purple_triangle_turn);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        txt.setCompoundDrawables(null, null, drawable, null);
        // A new window is made on each call; the field then points at it, so the row and touch
        // callbacks dismiss this one.
        menuPop = new PopupWindow();
        View contentView = View.inflate(mContext, R.layout.pop_evalute, null);

        ListView lv_content = (ListView) contentView.findViewById(R.id.lv_content);

        lv_content.setAdapter(new CommonAdapter<OtoMenuBean>(otoMenuBeans) {

            @Override
            protected AdapterItem<OtoMenuBean> initItemView(Object type) {
                OtoMenuItem otoMenuItem = new OtoMenuItem(new OtoMenuItem.OnItemSelect() {
                    @Override
                    public void onSelect(OtoMenuBean otoMenuBean, int pos) {
                        // Every entry is cleared before the chosen one is checked, so at most one
                        // entry in this menu is checked.
                        for (OtoMenuBean bean : otoMenuBeans) {
                            bean.setIsCheck(false);
                        }
                        otoMenuBeans.get(pos).setIsCheck(true);
                        menuPop.dismiss();
                        // The tab label shows the chosen entry's name; the reload then sends the
                        // whole condition bean for page 1.
                        txt.setText(otoMenuBeans.get(pos).getName());
                        //数据请求 加载
                        loadData(otoSeachConditionBean);
                    }
                });
                return otoMenuItem;
            }
        });
        menuPop.setContentView(contentView);
        menuPop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A touch outside the window closes it and is consumed; other touches pass on to
                // the list.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    menuPop.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Dismissing the menu always restores the tab's black text and gray arrow, whether it
        // closed by a selection or by an outside touch.
        menuPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                txt.setTextColor(Color.BLACK);
                Drawable drawable = getResources().getDrawable(R.drawable.home_gray_triangle);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txt.setCompoundDrawables(null, null, drawable, null);

            }
        });


        menuPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        menuPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPop.setTouchable(true);// 可触

        menuPop.setFocusable(true);
        // 设置点击menu以外其他地方退出
        menuPop.setOutsideTouchable(true);
        // A background drawable lets PopupWindow on older platforms close on an outside touch and
        // on the back key, together with the focus and outside-touch flags above.
        menuPop.setBackgroundDrawable(new BitmapDrawable());

        // Anchored under the tab and spanning the width set above.
        menuPop.showAsDropDown(v);
    }

}
