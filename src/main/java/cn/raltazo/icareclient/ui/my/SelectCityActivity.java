/*
 * Shows a list of cities fetched from the server and hands the tapped one back to the calling
 * screen. init sets up the toolbar and then calls initView, which builds the adapter over
 * cityBeans, wires the list and finally calls initData. initData requests the city list and swaps
 * the parsed result into the adapter. A tap returns the CityBean under Extra_Bean with result code
 * 666 and closes the screen.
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
import cn.raltazo.icareclient.bean.CityBean;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.CachePolicy;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.HttpHandlerFactory;
import cn.raltazo.icareclient.http.Response;
import cn.raltazo.icareclient.item.CityListItem;
import cn.raltazo.icareclient.ui.SelectBedNumberActivity;
import cn.raltazo.icareclient.util.Util;
import cn.raltazo.icareclient.view.LoadMoreRecycleView;

import com.loopj.android.http.RequestParams;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SelectCityActivity extends BaseSwipeBackFragmentActivity {
    /**
     * Intent extra key under which the tapped CityBean is returned to the caller.
     */
    public static final String Extra_Bean = "Extra_Bean";
    private Toolbar toolbar;
    private LoadMoreRecycleView ultimateRecyclerView;
    CommonRcvAdapter<CityBean> simpleRecyclerViewAdapter;
    private LinearLayoutManager linearLayoutManager;
    List<CityBean> cityBeans = new ArrayList<CityBean>();
    /**
     * Custom result code passed to setResult with the chosen city, so the caller must test for 666
     * before reading Extra_Bean.
     */
    public static final int result_code = 666;

    @Override
    protected void init() {
        toolbar = findView(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        TextView title = (TextView) toolbar.findViewById(R.id.tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText("选择城市");
        this.setSupportActionBar(toolbar);
        this.setIvLeftOpt(R.drawable.my_backoff);
        setLeftOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.activity_select_office;
    }

    public void initView() {
        ultimateRecyclerView = (LoadMoreRecycleView) findViewById(R.id.recyclerView);
        ultimateRecyclerView.setHasFixedSize(false);
        // The adapter starts over the still-empty cityBeans list, and initItemView ignores the
        // type, so every row uses CityListItem.
        simpleRecyclerViewAdapter = new CommonRcvAdapter<CityBean>(cityBeans) {
            @Override
            protected AdapterItem<CityBean> initItemView(Object type) {
                return new CityListItem();
            }
        };
        ultimateRecyclerView.setAdapter(simpleRecyclerViewAdapter);
        linearLayoutManager = new LinearLayoutManager(this);
        ultimateRecyclerView.setLayoutManager(linearLayoutManager);
        ultimateRecyclerView.setAdapter(simpleRecyclerViewAdapter);
        ultimateRecyclerView.setItemAnimator(new DefaultItemAnimator());
        ultimateRecyclerView.addItemDecoration(new DividerItemDecoration(
                mContext, DividerItemDecoration.VERTICAL_LIST));
        simpleRecyclerViewAdapter.setOnItemClickListener(new CommonRcvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object object) {
                // The intent only carries the result; setResult does not start
                // SelectBedNumberActivity, so the class named here has no effect on delivery.
                Intent intent=new Intent(SelectCityActivity.this, SelectBedNumberActivity.class);
                intent.putExtra(Extra_Bean, (CityBean) object);
                // setResult comes before finish so that the result is delivered when this screen
                // closes.
                setResult(result_code, intent);
                finish();
            }
        });
        ultimateRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only hides the spinner; it does not request the list again.
                ultimateRecyclerView.setRefreshing(false);
            }
        });

        ultimateRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {

            }
        });
        // Load-more is disabled; the list is filled only by the single request in initData.
        ultimateRecyclerView.disableLoadmore();

        // Data is requested last, after the adapter exists, because the success handler writes
        // into simpleRecyclerViewAdapter.
        initData();
    }

    @Override
    public void initData() {
        final RequestParams params = new RequestParams();
        ApiRequester.get(mContext, HttpAPI.IndexCity, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
            @Override
            public void ondo(Response response) {
                // response.data is parsed as a JSON array of CityBean, the field is replaced, and
                // the new list is handed to the adapter, so a reply with three city objects gives
                // three rows.
                cityBeans=Util.fromJsonArray(response.data,CityBean.class);
                simpleRecyclerViewAdapter.updateData(cityBeans);
                // Only a response not marked as cached stops the refresh indicator.
                if( !response.isCache){
                    ultimateRecyclerView.setRefreshing(false);
                }
            }
            @Override
            public void onfail(Response response) {
                // On failure the base handling runs first, then the spinner is stopped; the list
                // keeps whatever it held before.
                super.onfail(response);
                ultimateRecyclerView.setRefreshing(false);
            }
        }));
    }

}
