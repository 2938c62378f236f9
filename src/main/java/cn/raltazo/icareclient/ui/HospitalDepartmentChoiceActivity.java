/*
 * Lists the departments of the hospital passed as JSON under "searchResultBeans" in a three-column
 * grid. initData fetches the list by the hospital id, and pulling down runs it again. Tapping a
 * cell opens DepartMentDetailActivity with that department as JSON plus the hospital id.
 */
package cn.raltazo.icareclient.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.SearchView;
import android.view.View;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.AdapterItem;
import cn.raltazo.icareclient.adapter.CommonRcvAdapter;
import cn.raltazo.icareclient.base.BaseSwipeBackFragmentActivity;
import cn.raltazo.icareclient.bean.DepartmentsListBean;
import cn.raltazo.icareclient.bean.SearchResultBean;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.HttpHandlerFactory;
import cn.raltazo.icareclient.http.Response;
import cn.raltazo.icareclient.item.DepartmentGridItem;
import cn.raltazo.icareclient.util.Util;

import com.loopj.android.http.RequestParams;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class HospitalDepartmentChoiceActivity extends BaseSwipeBackFragmentActivity {
	private UltimateRecyclerView ultimateRecyclerView;
	CommonRcvAdapter<DepartmentsListBean> simpleRecyclerViewAdapter;
	private SearchView edtSearch;
	private SearchResultBean searchResultBean;
	/**
	 * Replaced on each load. The click handler reads this field by position, and it is the same
	 * list given to the adapter in updateData.
	 */
	List<DepartmentsListBean> departmentsListBeans=new ArrayList<>();
	private GridLayoutManager gridLayoutManager;
	@Override
	protected int getLayoutRes() {
		return R.layout.activity_hospital_department_choice;
	}
	@Override
	protected void init() {
		setIvLeftOpt(R.drawable.my_black_backoff);
		setLeftOptListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		edtSearch=findView(R.id.edtSearch);
		edtSearch.setIconifiedByDefault(false);
		searchResultBean =Util.fromJson(getIntent().getStringExtra("searchResultBeans"), SearchResultBean.class);
		ultimateRecyclerView=(UltimateRecyclerView)findViewById(R.id.recyclerView);
		gridLayoutManager = new GridLayoutManager(mContext,3);
		ultimateRecyclerView.setLayoutManager(gridLayoutManager);
		ultimateRecyclerView.setAdapter(simpleRecyclerViewAdapter);
		ultimateRecyclerView.setItemAnimator(new DefaultItemAnimator());
		// Built over the empty starting list. initData attaches it and fills it once the reply
		// arrives.
		simpleRecyclerViewAdapter=new CommonRcvAdapter<DepartmentsListBean>(departmentsListBeans) {
			@Override
			protected AdapterItem<DepartmentsListBean> initItemView(Object type) {
				return new DepartmentGridItem();
			}
		};
		ultimateRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initData();
			}
		});
		simpleRecyclerViewAdapter.setOnItemClickListener(new CommonRcvAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position, Object object) {
				Bundle b=new Bundle();
				// No EXTRA_DEPARTMENT_ID is sent, so the detail screen takes its department id
				// from this JSON.
				b.putString(DepartMentDetailActivity.EXTRA_DEPARTMENT, gson.toJson(departmentsListBeans.get(position)));
				b.putString(DepartMentDetailActivity.EXTRA_HOSPITAL_ID, searchResultBean.getId());
				overlay(DepartMentDetailActivity.class,b);
			}
		});
		// The spinner is started before the first load, and initData stops it.
		ultimateRecyclerView.setRefreshing(true);
		initData();
	}

	@Override
	protected void initData() {
		super.initData();
		 final RequestParams params=new RequestParams();
		params.put("id", searchResultBean.getId());
		// Uses the default cache policy, so ondo may run first with a cached reply and again with
		// the network one.
		ApiRequester.get(mContext , HttpAPI.HospitalDepartMent, params,
				HttpHandlerFactory.newInstance(mContext ,new HttpHandlerFactory.AbsHttpHandlerMethod() {
					@Override
					public void ondo(Response response) {
						departmentsListBeans=Util.fromJsonArray(response.data,DepartmentsListBean.class);
						ultimateRecyclerView.setAdapter(simpleRecyclerViewAdapter);
						simpleRecyclerViewAdapter.updateData(departmentsListBeans);
						// The spinner keeps running through a cached reply and stops only when the
						// network reply is bound.
						if (!response.isCache){
							ultimateRecyclerView.setRefreshing(false);
						}
					}
				}));

	}
}
