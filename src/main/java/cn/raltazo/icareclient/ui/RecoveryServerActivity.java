/*
 * Lists rehabilitation service entries for the city saved under the "location" preference. Each
 * entry opens its detail screen when tapped. If no city is saved, the screen closes and opens
 * CitySelectActivity instead. Otherwise the saved JSON is parsed into mycity, the refresh spinner
 * is shown and initData fetches HttpAPI.Therapist for that city. Pull-to-refresh runs the same
 * fetch again, and each response replaces the whole list, since there is no paging.
 */
package cn.raltazo.icareclient.ui;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.AdapterItem;
import cn.raltazo.icareclient.adapter.CommonRcvAdapter;
import cn.raltazo.icareclient.base.BaseSwipeBackFragmentActivity;
import cn.raltazo.icareclient.bean.CityBean;
import cn.raltazo.icareclient.bean.RecoveryServerBean;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.CachePolicy;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.HttpHandlerFactory;
import cn.raltazo.icareclient.http.Response;
import cn.raltazo.icareclient.item.RecoveryServerItem;
import cn.raltazo.icareclient.util.Util;

import com.loopj.android.http.RequestParams;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecoveryServerActivity extends BaseSwipeBackFragmentActivity {
    private LinearLayoutManager linearLayoutManager;
    private UltimateRecyclerView ultimateRecyclerView;
    /**
     * Reassigned to a new list on every successful load. The click handler indexes this field, so
     * it follows the latest data.
     */
    List<RecoveryServerBean> recoveryServerBeans = new ArrayList<>();
    CommonRcvAdapter<RecoveryServerBean> simpleRecyclerViewAdapter;
    CityBean mycity;
    View loadmoreView;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_recovery_server;
    }

    @Override
    protected void init() {
        setTitle("康复服务");
        setIvLeftOpt(R.drawable.my_backoff);
        setLeftOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ultimateRecyclerView = (UltimateRecyclerView) findViewById(R.id.recyclerView);
        ultimateRecyclerView.setHasFixedSize(false);

        simpleRecyclerViewAdapter = new CommonRcvAdapter<RecoveryServerBean>(recoveryServerBeans) {

            @Override
            protected AdapterItem<RecoveryServerBean> initItemView(Object type) {
                return new RecoveryServerItem();
            }

        };
        linearLayoutManager = new LinearLayoutManager(mContext);
        ultimateRecyclerView.setLayoutManager(linearLayoutManager);
        ultimateRecyclerView.setAdapter(simpleRecyclerViewAdapter);
        ultimateRecyclerView.setItemAnimator(new DefaultItemAnimator());
        simpleRecyclerViewAdapter.setOnItemClickListener(new CommonRcvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object item) {
                Intent intent = new Intent(mContext, RecoverySeverIntroduceActivity.class);
                // The position is looked up in recoveryServerBeans. ondo sets that field to the
                // same list it passes to updateData, which keeps the two aligned.
                intent.putExtra(RecoverySeverIntroduceActivity.EXTRA_RECOVER_ID, recoveryServerBeans.get(position).getId());
                startActivity(intent);
            }
        });
        ultimateRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        // Without a saved city there is no id for the request, so initData is never reached on
        // this path.
        if (loadP("location") == null) {
            toast("请先选择城市");
            finish();
            // finish() only marks this activity to close, so the city picker still starts
            // afterwards.
            overlay(CitySelectActivity.class);
        } else {
            mycity = Util.fromJson(loadP("location"), CityBean.class);
            // Load-more is turned off because the request has no page parameter and each reply is
            // the full list.
            ultimateRecyclerView.disableLoadmore();
            // The spinner is shown before the first fetch; onFinish hides it whatever the outcome.
            ultimateRecyclerView.setRefreshing(true);
            initData();

        }
    }

    @Override
    protected void initData() {
        super.initData();
        RequestParams params = new RequestParams();
        params.put("cityid", mycity.getId());

        ApiRequester.get(mContext, HttpAPI.Therapist, params, HttpHandlerFactory.newInstance(mContext,
                CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
                    @Override
                    public void ondo(Response response) {
                        try {
                            // If parsing throws, the old list and adapter contents stay as they
                            // were.
                            recoveryServerBeans = Util.fromJsonArray(response.data, RecoveryServerBean.class);

                            simpleRecyclerViewAdapter.updateData(recoveryServerBeans);
                            // A cached reply leaves the spinner running, since a network reply is
                            // presumably still expected; onFinish clears it in any case.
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
                        // Empties the current list in place and pushes it to the adapter, so a
                        // failed refresh shows an empty list rather than stale rows.
                        recoveryServerBeans.clear();
                        ultimateRecyclerView.disableLoadmore();
                        simpleRecyclerViewAdapter.updateData(recoveryServerBeans);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after success or failure, so the spinner never stays on once the
                        // request ends.
                        ultimateRecyclerView.setRefreshing(false);
                    }
                }));
    }

    @Override
    protected boolean isApplyKitKatTranslucency() {
        return true;
    }
}
