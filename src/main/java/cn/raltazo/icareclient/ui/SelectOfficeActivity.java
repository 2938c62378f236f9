/*
 * Lists the departments of one hospital and hands the tapped one back to the caller as the
 * activity result. init sets up the toolbar and calls initView. initView builds the adapter over
 * beans, wires the recycler view and listeners, and calls initData last. initData requests the
 * department list for the hospital id in Extra_hospital_id and replaces the adapter's data with
 * the parsed result. Pull-to-refresh only clears the spinner, and load-more is turned off.
 */
package cn.raltazo.icareclient.ui;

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
import cn.raltazo.icareclient.bean.DepartmentsListBean;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.HttpHandlerFactory;
import cn.raltazo.icareclient.http.Response;
import cn.raltazo.icareclient.item.DepartmentLinearItem;
import cn.raltazo.icareclient.util.Util;
import cn.raltazo.icareclient.view.LoadMoreRecycleView;

import com.loopj.android.http.RequestParams;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择科室
 */
public class SelectOfficeActivity extends BaseSwipeBackFragmentActivity {
    /**
     * Result code passed to setResult when a department is picked, so the caller can tell this
     * result apart in onActivityResult.
     */
    public static final int result_code=222;
    /**
     * Intent extra the caller supplies; its string value is sent as the "id" query parameter in
     * initData.
     */
    public static final String Extra_hospital_id="extra_hospital_id";

    private Toolbar toolbar;
    private LoadMoreRecycleView ultimateRecyclerView;
    CommonRcvAdapter<DepartmentsListBean> simpleRecyclerViewAdapter;
    private LinearLayoutManager linearLayoutManager;

    /**
     * The adapter is built over this list; initData then points the field at each newly parsed
     * list and hands that list to updateData, replacing the entries rather than appending to them.
     */
    List<DepartmentsListBean> beans=new ArrayList<>();
    /**
     * The back icon finishes without setting a result, so the caller gets no department data in
     * that case.
     */
    @Override
    protected void init() {
        toolbar = findView(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
       TextView title= (TextView) toolbar.findViewById(R.id.tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText("选择科室");
        setSupportActionBar(toolbar);
        setIvLeftOpt(R.drawable.my_backoff);
        setLeftOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initView();
    }

    @Override
    protected boolean isApplyKitKatTranslucency() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_select_office;
    }


    /**
     * The adapter is created before its click listener is attached, and initData runs last, so the
     * adapter exists before any response can reach updateData.
     */
    public void initView() {
        ultimateRecyclerView = (LoadMoreRecycleView) findViewById(R.id.recyclerView);

        ultimateRecyclerView.setHasFixedSize(false);


        simpleRecyclerViewAdapter = new CommonRcvAdapter<DepartmentsListBean>(beans) {
            @Override
            protected AdapterItem<DepartmentsListBean> initItemView(Object type) {
                return new DepartmentLinearItem();
            }
        };
        ultimateRecyclerView.setAdapter(simpleRecyclerViewAdapter);
        linearLayoutManager = new LinearLayoutManager( this);
        ultimateRecyclerView.setLayoutManager(linearLayoutManager);
        ultimateRecyclerView.setAdapter(simpleRecyclerViewAdapter);
        ultimateRecyclerView.setItemAnimator(new DefaultItemAnimator());
        ultimateRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL_LIST));
        // object is the DepartmentsListBean at the tapped position; its id is turned into a string
        // by concatenation, so an id of 15 is sent as "15" under extra_office_id.
        simpleRecyclerViewAdapter.setOnItemClickListener(new CommonRcvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, Object object) {
                // The intent is only passed to setResult, so SelectBedNumberActivity is not
                // launched from here; the caller reads the two extras from it.
                Intent intent=new Intent(SelectOfficeActivity.this,SelectBedNumberActivity.class);
                intent.putExtra("extra_office",((DepartmentsListBean)object).getName());
                intent.putExtra("extra_office_id",((DepartmentsListBean)object).getId()+"");
                setResult(result_code,intent);
                finish();
            }
        });

        // A pull only stops the spinner and does not request the list again.
        ultimateRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ultimateRecyclerView.setRefreshing(false);
            }
        });

        // The load-more callback does nothing and is then disabled, because initData sends no
        // paging parameters and gets the whole list in one request.
        ultimateRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {

            }
        });
        ultimateRecyclerView.disableLoadmore();


        initData();

    }
    @Override
    public void initData() {

        // The hospital id is read from the launching intent on every call, so initData needs that
        // intent's extra, not any saved state.
        RequestParams params=new RequestParams();
        params.put("id",getIntent().getStringExtra(Extra_hospital_id));
        ApiRequester.get(mContext, HttpAPI.HospitalDepartMent4Order,params, HttpHandlerFactory.newInstance(mContext, new HttpHandlerFactory.AbsHttpHandlerMethod() {
            @Override
            public void ondo(Response response) {
                // response.data is parsed as a JSON array of DepartmentsListBean, and the result
                // replaces beans before it is passed to the adapter.
                beans=Util.fromJsonArray(response.data,DepartmentsListBean.class);
                simpleRecyclerViewAdapter.updateData(beans);
                // A response may be served from cache; the list is filled either way, but the
                // spinner is stopped only by the non-cached response.
                if(!response.isCache){
                    ultimateRecyclerView.setRefreshing(false);
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        }));
    }


}
