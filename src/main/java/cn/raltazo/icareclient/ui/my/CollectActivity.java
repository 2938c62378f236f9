/*
 * Shows the user's collected entries from the CollectList endpoint as a list that is fetched page
 * by page, 10 entries at a time, with the current user's token. init sets up the toolbar, then
 * initView builds the adapter and listeners, then initData requests the page held in PAGE.
 * Pull-to-refresh resets PAGE to 1, and load-more increments it. Both share initData, whose
 * response handler replaces the list on page 1 or appends to it otherwise. Each entry's numeric
 * type picks both its row view and the detail screen a tap opens.
 */
package cn.raltazo.icareclient.ui.my;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import cn.raltazo.icareclient.bean.CollectListBean;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.CachePolicy;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.HttpHandlerFactory;
import cn.raltazo.icareclient.http.Response;
import cn.raltazo.icareclient.item.CollectItemGroup;
import cn.raltazo.icareclient.item.CollectItemPerson;
import cn.raltazo.icareclient.item.Outdoor4CollectItem;
import cn.raltazo.icareclient.item.Recovery4CollectItem;
import cn.raltazo.icareclient.ui.CompanionIntroduceActivity;
import cn.raltazo.icareclient.ui.DepartMentDetailActivity;
import cn.raltazo.icareclient.ui.NurseDetailActivity;
import cn.raltazo.icareclient.ui.RecoverySeverIntroduceActivity;
import cn.raltazo.icareclient.util.AccountHelper;
import cn.raltazo.icareclient.util.Util;
import cn.raltazo.icareclient.view.LoadMoreRecycleView;

import com.loopj.android.http.RequestParams;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends BaseSwipeBackFragmentActivity {
    private LoadMoreRecycleView ultimateRecyclerView;
    /**
     * Built over collectListBeans, the same list instance the response handler clears, appends to
     * and passes back through updateData.
     */
    CommonRcvAdapter<CollectListBean> simpleRecyclerViewAdapter;
    private LinearLayoutManager linearLayoutManager;

    private Toolbar toolbar;
    /**
     * Sent as the "length" parameter and also used as the threshold for deciding whether another
     * page may exist.
     */
    private static final int LENGTH = 10;

    /**
     * One-based page number. It is shared by the refresh listener, the load-more listener and the
     * response handler, which checks it to choose between replace and append.
     */
    private int PAGE=1;
    View loadmoreView;

    List<CollectListBean> collectListBeans=new ArrayList<>();


    /**
     * initView must run before initData, because the response handler uses the adapter and
     * recycler view that initView creates.
     */
    @Override
    protected void init() {
        toolbar= findView(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        TextView title= (TextView) toolbar.findViewById(R.id.tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText("我的收藏");
        setSupportActionBar(toolbar);
        setIvLeftOpt(R.drawable.my_backoff);
        setLeftOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
        initData();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_collect;
    }

    @Override
    protected boolean isApplyKitKatTranslucency() {
        return true;
    }

    public void initView() {

        ultimateRecyclerView= (LoadMoreRecycleView) findViewById(R.id.recyclerView);

        ultimateRecyclerView.setHasFixedSize(false);

        // Row views are chosen per view type, so each collected kind gets its own item layout.
        simpleRecyclerViewAdapter = new CommonRcvAdapter<CollectListBean>(collectListBeans){

            @Override
            protected AdapterItem<CollectListBean> initItemView(Object type) {
                System.out.println(""+(int)type);
                AdapterItem<CollectListBean> item;
                // The view type arrives as an Object and must be an Integer for this cast. Types 1
                // to 4 get their own rows, and any other value falls back to the person row.
                switch ((int)type){
                    case 1:
                        item=new CollectItemPerson();
                        break;
                    case 2:
                        item=new CollectItemGroup();
                        break;
                    case 3:
                        item=new Recovery4CollectItem();
                        break;
                    case 4:
                        item=new Outdoor4CollectItem();
                        break;
                    default:
                        item=new CollectItemPerson();
                        break;
                }
                return item;
            }
        };


        linearLayoutManager=new LinearLayoutManager(this);

        ultimateRecyclerView.setLayoutManager(linearLayoutManager);

        ultimateRecyclerView.setAdapter(simpleRecyclerViewAdapter);

        ultimateRecyclerView.setItemAnimator(new DefaultItemAnimator());

        ultimateRecyclerView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(this).color(Color.TRANSPARENT)
                        .sizeResId(R.dimen.margin_standard).build());

        simpleRecyclerViewAdapter.setOnItemClickListener(new CommonRcvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int adapterPostion, Object object) {
                // The clicked object is the list entry itself, so its type and msg ids drive the
                // navigation below.
                CollectListBean collectListBean=(CollectListBean)object;
                Bundle bundle=new Bundle();
                Intent intent=new Intent();
                // Each collected type opens its own detail screen with its own extra key. A type
                // outside 1 to 4 has no detail screen, so a tap on it opens nothing.
                switch (collectListBean.getType()){
                    case 1:
                        // The id is turned into a String by concatenation, since the detail screen
                        // reads a String extra. Type 2 already carries its department and hospital
                        // ids as Strings.
                        bundle.putString(NurseDetailActivity.EXTRA_NURSE_ID, ""+collectListBean.getMsg().getId());
                        intent.setClass(CollectActivity.this,NurseDetailActivity.class);
                        break;
                    case 2:
                        bundle.putString(DepartMentDetailActivity.EXTRA_DEPARTMENT_ID,collectListBean.getMsg().getDid());
                        bundle.putString(DepartMentDetailActivity.EXTRA_HOSPITAL_ID,collectListBean.getMsg().getHid());
                        intent.setClass(CollectActivity.this,DepartMentDetailActivity.class);
                        break;
                    case 3:
                        bundle.putString(RecoverySeverIntroduceActivity.EXTRA_RECOVER_ID, ""+collectListBean.getMsg().getId());
                        intent.setClass(CollectActivity.this,RecoverySeverIntroduceActivity.class);
                        break;
                    case 4:
                        bundle.putString(CompanionIntroduceActivity.EXTRA_COMPANION_ID,""+collectListBean.getMsg().getId());
                        intent.setClass(CollectActivity.this,CompanionIntroduceActivity.class);
                        break;
                    default:
                        return;
                }

                intent.putExtras(bundle);
                CollectActivity.this.startActivity(intent);
            }
        });

        ultimateRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts over from page 1 and re-enables load-more, which a short or
                // failed page may have switched off.
                PAGE = 1;
                ultimateRecyclerView.reenableLoadmore();
                initData();
            }
        });

        ultimateRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // PAGE is advanced before the request, so initData asks for the next page. For
                // example, after page 1 has loaded, load-more requests page 2.
                PAGE++;
                initData();

            }
        });
        // Load-more stays off until the first response shows whether a full page came back.
        ultimateRecyclerView.disableLoadmore();
        // Shows the spinner for the first fetch, which init starts right after this method
        // returns.
        ultimateRecyclerView.setRefreshing(true);

    }

    @Override
    protected void initData() {
        super.initData();

        RequestParams params=new RequestParams();
        params = ApiRequester.getBaseParams(params);
        // Each request carries the current user's token along with the base parameters.
        params.put("token", AccountHelper.getUser().getToken());
        params.put("page",PAGE);
        params.put("length",LENGTH);

        ApiRequester.get(mContext, HttpAPI.CollectList, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
            @Override
            public void ondo(Response response) {
                try {
                    // On page 1 the list is replaced, so a refresh does not stack on top of older
                    // pages.
                    if(PAGE==1){
                        collectListBeans.clear();
                    }

                    // Keeping the size before appending lets the check below count only the
                    // entries in this page. For example, 20 held and 4 received gives 24 − 20 = 4,
                    // which is below 10, so load-more turns off.
                    int sizeBefore=collectListBeans.size();
                    collectListBeans.addAll(Util.fromJsonArray(response.data, CollectListBean.class));
                    simpleRecyclerViewAdapter.updateData(collectListBeans);
                    // A response served from cache leaves the spinner running. onFinish stops it
                    // in any case.
                    if(!response.isCache)
                        ultimateRecyclerView.setRefreshing(false);

                    // a page shorter than LENGTH means there is nothing more to load
                    if(collectListBeans.size()-sizeBefore<LENGTH){
                        ultimateRecyclerView.disableLoadmore();
                    }else{
                        ultimateRecyclerView.reenableLoadmore();
                    }

                } catch (Exception e) {
                    // Any exception while parsing or updating is printed and swallowed, so the
                    // rest of that response's steps are skipped.
                    e.printStackTrace();
                }
            }

            @Override
            public void onfail(Response response) {
                super.onfail(response);
                // After a failed request, load-more stays off until a pull-to-refresh re-enables
                // it.
                ultimateRecyclerView.disableLoadmore();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Clears the spinner when the handler finishes, which also covers the cached case
                // that ondo leaves running.
                ultimateRecyclerView.setRefreshing(false);
            }
        }));
    }
}
