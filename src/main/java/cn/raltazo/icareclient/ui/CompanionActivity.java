/*
 * Lists companion services for the user's saved city and opens a detail screen on tap. init builds
 * the recycler view and its adapter, hooks pull-to-refresh to initData, then requires a city under
 * the "location" preference; without one it shows a toast, finishes and opens CitySelectActivity.
 * Otherwise it parses the city and calls initData, which requests the list for that city id and
 * replaces the adapter's data.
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
import cn.raltazo.icareclient.bean.CompanionBean;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.CachePolicy;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.HttpHandlerFactory;
import cn.raltazo.icareclient.http.Response;
import cn.raltazo.icareclient.item.CompanionItem;
import cn.raltazo.icareclient.util.Util;

import com.loopj.android.http.RequestParams;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CompanionActivity extends BaseSwipeBackFragmentActivity {


	private UltimateRecyclerView ultimateRecyclerView;
	CommonRcvAdapter<CompanionBean> simpleRecyclerViewAdapter;
	View loadmoreView;
	private LinearLayoutManager linearLayoutManager;
	/**
	 * Replaced by each successful fetch; the click handler reads from the current list, so a
	 * position maps to the row shown after the last updateData.
	 */
	List<CompanionBean> companionBeans = new ArrayList<CompanionBean>();
	/**
	 * Set only after the location check passes; initData reads its id, so initData must not run
	 * before that assignment.
	 */
	CityBean mycity;

	@Override
	protected int getLayoutRes() {
		return R.layout.activity_companion;
	}

	@Override
	protected void init() {

		setTitle("陪伴照护");

		setIvLeftOpt(R.drawable.my_backoff);

		setLeftOptListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		ultimateRecyclerView = (UltimateRecyclerView) findViewById(R.id.recyclerView);
		ultimateRecyclerView.setHasFixedSize(false);

		simpleRecyclerViewAdapter = new CommonRcvAdapter<CompanionBean>(companionBeans) {

			@Override
			protected AdapterItem<CompanionBean> initItemView(Object type) {
				return new CompanionItem();
			}
		};


		linearLayoutManager = new LinearLayoutManager(mContext);

		ultimateRecyclerView.setLayoutManager(linearLayoutManager);

		ultimateRecyclerView.setAdapter(simpleRecyclerViewAdapter);

		//use default item animator
		ultimateRecyclerView.setItemAnimator(new DefaultItemAnimator());

		simpleRecyclerViewAdapter.setOnItemClickListener(new CommonRcvAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position, Object object) {

				Intent intent=new Intent(mContext,CompanionIntroduceActivity.class);
				// Only the companion's id is passed along, under EXTRA_COMPANION_ID.
				intent.putExtra(CompanionIntroduceActivity.EXTRA_COMPANION_ID,companionBeans.get(position).getId());
				startActivity(intent);

			}
		});


		ultimateRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initData();
			}
		});

		// The return skips setRefreshing and initData, so mycity stays null and no request is made
		// while the activity finishes.
		if (loadP("location")==null) {
			toast("请先选择城市");
			finish();
			overlay(CitySelectActivity.class);
			return;
		}

		 mycity=Util.fromJson(loadP("location"), CityBean.class);

		ultimateRecyclerView.disableLoadmore();
		ultimateRecyclerView.setRefreshing(true);


		initData();
	}

	@Override
	protected boolean isApplyKitKatTranslucency() {
		return true;
	}


	@Override
	protected void initData() {
		super.initData();

		RequestParams params = new RequestParams();
		params.put("cityid",mycity.getId());

		ApiRequester.get(mContext, HttpAPI.Accompany, params,
				HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
					@Override
					public void ondo(Response response) {

						// A parse or update failure is printed and swallowed, leaving the previous
						// list on screen and the indicator to be cleared in onFinish.
						try {
							companionBeans=Util.fromJsonArray(response.data,CompanionBean.class);
							simpleRecyclerViewAdapter.updateData(companionBeans);

							// A cached response does not stop the indicator here.
							if(!response.isCache)
							ultimateRecyclerView.setRefreshing(false);

						} catch (Exception e){
							e.printStackTrace(); }
					}

					@Override
					public void onfail(Response response) {
						super.onfail(response);
						// On failure the list is emptied so companions from an earlier fetch are
						// not left on screen.
						companionBeans.clear();
						ultimateRecyclerView.disableLoadmore();
						simpleRecyclerViewAdapter.updateData(companionBeans);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Turning the indicator off here covers paths where ondo skipped it, such
						// as a cached response or an exception.
						ultimateRecyclerView.setRefreshing(false);
					}
				}));

	}
}
