/*
 * Shows the signed-in user's coupons in a paged, pull-to-refresh list, ten per request, sent with
 * the account token. The PAGE field is shared state for this. Refresh and any returning activity
 * reset it to 1, and load-more increments it. The response handler then clears the list only for
 * page 1 and appends otherwise. When the screen is opened with EXTRA_FROM_ONLINE_PAY, tapping a
 * coupon hands that coupon back to the caller and closes the screen. The toolbar's right-hand
 * action opens CouponListActivity, and returning from it reloads the list.
 */
package cn.raltazo.icareclient.ui.my;

import android.content.Intent;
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
import cn.raltazo.icareclient.bean.MyCouponBean;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.CachePolicy;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.HttpHandlerFactory;
import cn.raltazo.icareclient.http.Response;
import cn.raltazo.icareclient.item.MyCouponItem;
import cn.raltazo.icareclient.util.AccountHelper;
import cn.raltazo.icareclient.util.Util;
import cn.raltazo.icareclient.view.LoadMoreRecycleView;

import com.loopj.android.http.RequestParams;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MyCouponActivity extends BaseSwipeBackFragmentActivity {

    /**
     * Only the presence of this extra is checked, not its value; it switches item taps into
     * pick-and-return mode.
     */
    public static final String EXTRA_FROM_ONLINE_PAY = "extra_from_online_pay";
    public static final int request_code = 330;
    /**
     * Result code set together with the chosen coupon, which is stored under the key extra_coupon.
     */
    public static final int result_code = 440;
    View loadmoreView;
    private LoadMoreRecycleView ultimateRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    CommonRcvAdapter<MyCouponBean> simpleRecyclerViewAdapter;
    private Toolbar toolbar;
    /**
     * One-based page number sent to the server; the response handlers read it to decide between
     * replacing and appending.
     */
    private int PAGE = 1;
    /**
     * Page size, and also the threshold for detecting the last page.
     */
    private static final int LENGTH = 10;
    /**
     * Backing list handed to the adapter; the handlers change it and then call updateData.
     */
    List<MyCouponBean> myCouponBeans = new ArrayList<>();

    @Override
    protected boolean isApplyKitKatTranslucency() {
        return true;
    }

    @Override
    protected void init() {
        toolbar = findView(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        TextView title = (TextView) toolbar.findViewById(R.id.tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText("我的优惠券");
        setSupportActionBar(toolbar);
        setIvLeftOpt(R.drawable.my_backoff);
        setLeftOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setTvOpt("获取");
        setOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult ignores this request code and reloads page 1 whatever the
                // result.
                overlayForResult(CouponListActivity.class, 666);
            }
        });
        initView();
        // First load runs with PAGE still at 1, so the list starts from the first page.
        initData();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_my_coupon;
    }

    public void initView() {
        ultimateRecyclerView = (LoadMoreRecycleView) findViewById(R.id.recyclerView);
        ultimateRecyclerView.setHasFixedSize(false);
        simpleRecyclerViewAdapter = new CommonRcvAdapter<MyCouponBean>(myCouponBeans) {
            @Override
            protected AdapterItem<MyCouponBean> initItemView(Object o) {
                return new MyCouponItem(mContext);
            }
        };
        linearLayoutManager = new LinearLayoutManager(this);
        ultimateRecyclerView.setLayoutManager(linearLayoutManager);
        ultimateRecyclerView.setAdapter(simpleRecyclerViewAdapter);
        ultimateRecyclerView.setItemAnimator(new DefaultItemAnimator());
        simpleRecyclerViewAdapter.setOnItemClickListener(new CommonRcvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, Object object) {
                // Without the extra, taps do nothing.
                if (getIntent().hasExtra(EXTRA_FROM_ONLINE_PAY)) {
                    MyCouponBean bean = (MyCouponBean) object;
                    Intent intent = new Intent();
                    intent.putExtra("extra_coupon", bean);
                    setResult(result_code, intent);
                    finish();
                }
            }
        });
        ultimateRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Load-more is re-enabled because an earlier short page may have disabled it.
                PAGE = 1;
                ultimateRecyclerView.reenableLoadmore();
                initData();
            }
        });
        ultimateRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // PAGE is advanced before the request, and a failed request does not roll it back;
                // the next refresh resets it to 1.
                PAGE++;
                initData();
            }
        });
        // Shows the spinner for the load started in init; the handlers clear it when the request
        // ends.
        ultimateRecyclerView.setRefreshing(true);
    }

    @Override
    protected void initData() {
        RequestParams params = new RequestParams();
        params = ApiRequester.getBaseParams(params);
        params.put("token", AccountHelper.getUser().getToken());
        params.put("page", PAGE);
        params.put("length", LENGTH);
        ApiRequester.get(mContext, HttpAPI.MyCoupon, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
            @Override
            public void ondo(Response response) {
                try {
                    // Page 1 replaces the list; later pages append to it.
                    if (PAGE == 1) {
                        myCouponBeans.clear();
                    }
                    // New items are counted as a size difference; e.g. with 10 items before and 17
                    // after, 7 < 10, so load-more is disabled.
                    int sizeBefore = myCouponBeans.size();
                    myCouponBeans.addAll(Util.fromJsonArray(response.data, MyCouponBean.class));
                    simpleRecyclerViewAdapter.updateData(myCouponBeans);
                    // A cached response leaves the spinner running; only a network response stops
                    // it here.
                    if (!response.isCache) {
                        ultimateRecyclerView.setRefreshing(false);
                    }
                    // a page shorter than LENGTH means there is nothing more to load
                    if (myCouponBeans.size() - sizeBefore < LENGTH) {
                        ultimateRecyclerView.disableLoadmore();
                    } else {
                        ultimateRecyclerView.reenableLoadmore();
                    }
                } catch (Exception e) {
                    // Any exception in parsing or updating is printed and otherwise ignored.
                    e.printStackTrace();
                }
            }

            @Override
            public void onfail(Response response) {
                super.onfail(response);
                // After a failure no further pages are requested until a refresh re-enables
                // load-more; on page 1 the shown list is also emptied.
                ultimateRecyclerView.disableLoadmore();
                if (PAGE == 1) {
                    myCouponBeans.clear();
                    simpleRecyclerViewAdapter.updateData(myCouponBeans);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The spinner is stopped here as well, so a failed request does not leave it
                // running.
                ultimateRecyclerView.setRefreshing(false);
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every return to this screen, whatever its request or result code, reloads from the first
        // page.
        PAGE = 1;
        initData();
    }

}
