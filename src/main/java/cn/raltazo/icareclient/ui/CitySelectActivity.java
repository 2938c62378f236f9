/*
 * Shows a list of cities fetched from the server and lets the user pick one. init reads the saved
 * city from the "location" preference, or builds a default one, then wires the adapter and
 * recycler view and calls initData. initData requests the city list, marks the entry whose id
 * matches the saved city as checked, and hands the list to the adapter. Tapping a row saves that
 * city under "location", posts a CityChangeEvent and closes the screen.
 */
package cn.raltazo.icareclient.ui;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.AdapterItem;
import cn.raltazo.icareclient.adapter.CommonRcvAdapter;
import cn.raltazo.icareclient.base.BaseSwipeBackFragmentActivity;
import cn.raltazo.icareclient.bean.CityBean;
import cn.raltazo.icareclient.event.CityChangeEvent;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.CachePolicy;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.HttpHandlerFactory;
import cn.raltazo.icareclient.http.Response;
import cn.raltazo.icareclient.item.CityItem;
import cn.raltazo.icareclient.util.Util;

import com.loopj.android.http.RequestParams;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CitySelectActivity extends BaseSwipeBackFragmentActivity {

	UltimateRecyclerView ultimateRecyclerView;
	CommonRcvAdapter<CityBean> simpleRecyclerViewAdapter;

	LinearLayoutManager linearLayoutManager;

	/**
	 * Backing list given to the adapter at construction; initData replaces it with the parsed
	 * server list, and the click handler indexes into whichever list is current, so positions
	 * match what updateData last showed.
	 */
	List<CityBean> cityBeans = new ArrayList<CityBean>();
	/**
	 * Saved or default city; it is used only to decide which fetched entry gets checked.
	 */
	CityBean mycityBean;

	@Override
	protected int getLayoutRes() {
		return R.layout.activity_city_select;
	}

	@Override
	protected void init() {

		setTitle("选择城市");

		setIvLeftOpt(R.drawable.my_backoff);

		setLeftOptListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// With no saved city, a fixed default (id 424 and its name) is used so the matching step
		// in initData still has an id to compare against.
		if (loadP("location")!=null) {
		  mycityBean=Util.fromJson(loadP("location"), CityBean.class);
		}else{
			mycityBean=new CityBean();
			mycityBean.setId(424);
			mycityBean.setName("广州市");
			mycityBean.setIsCheck(true);
		}

		ultimateRecyclerView = findView(R.id.recyclerView);

		simpleRecyclerViewAdapter = new CommonRcvAdapter<CityBean>(cityBeans) {

			@Override
			protected AdapterItem<CityBean> initItemView(Object type) {
				return new CityItem();
			}
		};

		simpleRecyclerViewAdapter.setOnItemClickListener(new CommonRcvAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position, Object object) {

				cityBeans.get(position).setIsCheck(true);
				// The key "location" is the same one read at the top of init and by
				// CompanionActivity, which parses the stored value back with Util.fromJson.
				saveP("location",cityBeans.get(position).toString());
				// Listeners such as IndexFragment learn of the change through
				// EventBus; this activity stores the city but does not act on it further.
				EventBus.getDefault().post(new CityChangeEvent(cityBeans.get(position)));
				finish();

			}
		});

		// Setup recyclerview

		linearLayoutManager= new LinearLayoutManager(mContext);

		ultimateRecyclerView.setLayoutManager(linearLayoutManager);

		ultimateRecyclerView.setAdapter(simpleRecyclerViewAdapter);

		ultimateRecyclerView.setItemAnimator(new DefaultItemAnimator());

		ultimateRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL_LIST));

		ultimateRecyclerView.disableLoadmore();

		// The refresh indicator is shown before the request starts; initData's callbacks turn it
		// off.
		ultimateRecyclerView.setRefreshing(true);

		ultimateRecyclerView.setNormalHeader(View.inflate(mContext,R.layout.header_city_select,null));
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


		ApiRequester.get(mContext, HttpAPI.IndexCity, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE,
				new HttpHandlerFactory.AbsHttpHandlerMethod() {
					@Override
					public void ondo(Response response) {

						// Matching by id, e.g. a saved id of 424 checks the fetched entry with id
						// 424, lets the checked state carry over to the freshly parsed list.
						cityBeans=Util.fromJsonArray(response.data, CityBean.class);
                        for(CityBean cityBean:cityBeans){
                        	if(cityBean.getId()==mycityBean.getId()){
                        		cityBean.setIsCheck(true);
							}
						}
						simpleRecyclerViewAdapter.updateData(cityBeans);

						// A response flagged as cached leaves the indicator on; only a non-cached
						// response or a failure stops it.
						if(!response.isCache)
						 ultimateRecyclerView.setRefreshing(false);
					}

					@Override
					public void onfail(Response response) {
						super.onfail(response);
						ultimateRecyclerView.setRefreshing(false);
					}

				}));
	}

}
