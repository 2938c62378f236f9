/*
 * Shows a paged list of coupons from HttpAPI.CouponList and lets the user claim one by tapping it.
 * The shared PAGE counter decides what each call to initData fetches. Pull-to-refresh resets it to
 * 1, load-more increments it, and a successful claim resets it so the list reloads from the top. A
 * page-1 response replaces couponListBeans, later pages are appended to it, and the adapter is
 * refreshed from that same list. Load-more is switched off once a page comes back shorter than
 * LENGTH or a request fails.
 */
package cn.raltazo.icareclient.ui.my;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.AdapterItem;
import cn.raltazo.icareclient.adapter.CommonRcvAdapter;
import cn.raltazo.icareclient.base.BaseSwipeBackFragmentActivity;
import cn.raltazo.icareclient.bean.CouponListBean;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.CachePolicy;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.HttpHandlerFactory;
import cn.raltazo.icareclient.http.Response;
import cn.raltazo.icareclient.item.CouponListItem;
import cn.raltazo.icareclient.util.AccountHelper;
import cn.raltazo.icareclient.util.ToastHelper;
import cn.raltazo.icareclient.util.Util;
import cn.raltazo.icareclient.view.LoadMoreRecycleView;

import com.loopj.android.http.RequestParams;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CouponListActivity extends BaseSwipeBackFragmentActivity {

    private LoadMoreRecycleView ultimateRecyclerView;

    CommonRcvAdapter<CouponListBean> simpleRecyclerViewAdapter;
    private LinearLayoutManager linearLayoutManager;

    /**
     * 1-based page number sent as "page". The response callbacks read it again to decide whether
     * to replace the list or append to it.
     */
    private int PAGE = 1;

    private Toolbar toolbar;
    /**
     * Backing list given to the adapter. The response handlers change it in place and then pass it
     * to updateData.
     */
    List<CouponListBean> couponListBeans = new ArrayList<>();

    /**
     * Page size sent as "length", and also the threshold for deciding whether another page may
     * exist.
     */
    private static final int LENGTH = 10;

    @Override
    protected void init() {

        toolbar = findView(R.id.toolbar);

        toolbar.setVisibility(View.VISIBLE);

        TextView title = (TextView) toolbar.findViewById(R.id.tv_title);

        title.setVisibility(View.VISIBLE);

        title.setText("优惠券广场");

        setSupportActionBar(toolbar);

        setIvLeftOpt(R.drawable.my_backoff);

        setLeftOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

        // initView must run first, because initData's callbacks use the adapter and recycler view
        // it creates.
        initView();

        initData();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_my_coupon;
    }


    View loadmoreView;


    public void initView() {


        ultimateRecyclerView = (LoadMoreRecycleView) findViewById(R.id.recyclerView);

        ultimateRecyclerView.setHasFixedSize(false);

        // Every row uses CouponListItem, whatever view type is passed in.
        simpleRecyclerViewAdapter = new CommonRcvAdapter<CouponListBean>(couponListBeans) {
            @Override
            protected AdapterItem<CouponListBean> initItemView(Object type) {

                return new CouponListItem();
            }
        };

        linearLayoutManager = new LinearLayoutManager(this);

        ultimateRecyclerView.setLayoutManager(linearLayoutManager);

        ultimateRecyclerView.setAdapter(simpleRecyclerViewAdapter);

        ultimateRecyclerView.setItemAnimator(new DefaultItemAnimator());

        simpleRecyclerViewAdapter.setOnItemClickListener(new CommonRcvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos, Object bean) {

                // Tapping a row claims that coupon by its id rather than opening it.
                requestGetCoupon(((CouponListBean) bean).getId());

            }
        });

        // 下拉刷新
        ultimateRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Refresh restarts from page 1 and re-enables load-more, which an earlier short
                // page or failure may have disabled.
                PAGE = 1;

                ultimateRecyclerView.reenableLoadmore();

                initData();
            }
        });

        ultimateRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {

                // PAGE is incremented before fetching so initData requests the next page, and the
                // handler appends because PAGE is no longer 1.
                PAGE++;

                initData();

            }
        });

        // Shows the spinner for the first load started from init. The response or onFinish clears
        // it.
        ultimateRecyclerView.setRefreshing(true);

    }

    @Override
    protected void initData() {
        super.initData();

        RequestParams params = new RequestParams();

        params = ApiRequester.getBaseParams(params);

        params.put("token", AccountHelper.getUser().getToken());
        params.put("page", PAGE);
        params.put("length", LENGTH);

        ApiRequester.get(mContext, HttpAPI.CouponList, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
            @Override
            public void ondo(Response response) {

                try {

                    // Page 1 replaces the list, whether the request came from the first load, a
                    // refresh or a claimed coupon.
                    if (PAGE == 1) {

                        couponListBeans.clear();
                    }

                    // The count is taken before appending so that only this page's rows are
                    // measured below. Example: with 10 rows shown, a page of 4 gives 14 - 10 = 4,
                    // which is less than 10, so load-more is disabled.
                    int sizeBefore = couponListBeans.size();
                    couponListBeans.addAll(Util.fromJsonArray(response.data, CouponListBean.class));

                    simpleRecyclerViewAdapter.updateData(couponListBeans);

                    // A response flagged as cached leaves the spinner on. onFinish turns it off
                    // once the request ends.
                    if (!response.isCache)
                        ultimateRecyclerView.setRefreshing(false);

                    // a page shorter than LENGTH means there is nothing more to load
                    if (couponListBeans.size() - sizeBefore < LENGTH)
                        ultimateRecyclerView.disableLoadmore();
                    else
                        ultimateRecyclerView.reenableLoadmore();

                } catch (Exception e) {

                    e.printStackTrace();
                }

            }

            @Override
            public void onfail(Response response) {
                super.onfail(response);

                // After a failure, load-more stays off until a refresh re-enables it. A failed
                // first page also empties the list so that old coupons are not left on screen.
                ultimateRecyclerView.disableLoadmore();

                if (PAGE == 1){
                    couponListBeans.clear();
                    simpleRecyclerViewAdapter.updateData(couponListBeans);
                }


            }

            @Override
            public void onFinish() {
                super.onFinish();

                ultimateRecyclerView.setRefreshing(false);
            }
        }));
    }


    /**
     * Claims coupon id through HttpAPI.ObtainCoupon, sending the id as a string. On success it
     * shows a toast and reloads from page 1 so the list reflects the claim.
     */
    public void requestGetCoupon(int id){


        RequestParams params = new RequestParams();

        params = ApiRequester.getBaseParams(params);

        params.put("token", AccountHelper.getUser().getToken());
        params.put("id", id + "");

        ApiRequester.get(mContext, HttpAPI.ObtainCoupon, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {

            @Override
            public void ondo(Response response) {

                ToastHelper.showToast("成功领取",mContext);

                PAGE = 1;
                initData();

            }

            @Override
            public void onfail(Response response) {
                super.onfail(response);

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        }));
    }


}
