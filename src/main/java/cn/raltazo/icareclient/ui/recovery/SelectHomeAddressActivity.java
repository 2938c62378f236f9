/*
 * Builds a home service address from three parts and returns it to the caller. init shows the
 * saved city and loads its districts through initData. Only when the caller set Extra_from_contact
 * can the city be changed, through SelectCityActivity. Tapping a district stores it and shows its
 * name. submit requires both a district and a detail line, then joins city, district and detail
 * into one string and finishes with result_code. When SelectCityActivity returns a new city, the
 * chosen district is cleared and the list reloads, so a district from the old city is not kept.
 */
package cn.raltazo.icareclient.ui.recovery;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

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
import cn.raltazo.icareclient.ui.my.SelectCityActivity;
import cn.raltazo.icareclient.util.Util;
import cn.raltazo.icareclient.view.LoadMoreRecycleView;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a home service address: the city (the saved one; a contact's address may take another,
 * chosen in SelectCityActivity), one of its districts from Area/district and the detail line.
 * Returns result code 221 with the extras the booking screens and NewContactActivity read.
 */
public class SelectHomeAddressActivity extends BaseSwipeBackFragmentActivity {
    public static final String Extra_from_contact = "Extra_from_contact";
    /**
     * The result code that marks a chosen address; finishing through the back button sets no
     * result, so the caller gets no address extras.
     */
    public static final int result_code = 221;
    /**
     * Request code for SelectCityActivity. onActivityResult acts only on this code together with
     * SelectCityActivity.result_code.
     */
    private static final int request_city = 111;

    private LoadMoreRecycleView recyclerView;
    private CommonRcvAdapter<CityBean> adapter;
    /**
     * Rows of the district list; each load in initData replaces this list.
     */
    private List<CityBean> districts = new ArrayList<CityBean>();
    private CityBean city;
    private CityBean district;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_select_home_address;
    }

    @Override
    protected void init() {
        setTitle("服务地址");
        setIvLeftOpt(R.drawable.my_backoff);
        setLeftOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The saved city, read from JSON under the "location" key. init reads its name at once, so
        // the location must be saved before this screen opens. Its id is sent as cityid and
        // returned as Extra_city_id.
        city = Util.fromJson(loadP("location"), CityBean.class);
        aq.id(R.id.tv_city).text(city.getName());
        // Without this extra the city label takes no clicks, so the address stays in the saved
        // city.
        if (getIntent().getBooleanExtra(Extra_from_contact, false)) {
            aq.id(R.id.tv_city).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(mContext, SelectCityActivity.class), request_city);
                }
            });
        }
        recyclerView = (LoadMoreRecycleView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommonRcvAdapter<CityBean>(districts) {
            @Override
            protected AdapterItem<CityBean> initItemView(Object type) {
                return new CityListItem();
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Districts arrive as one list in a single reply, so there is nothing more to page in.
        recyclerView.disableLoadmore();
        adapter.setOnItemClickListener(new CommonRcvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object model) {
                // Tapping a row only records the choice and shows its name; nothing goes back to
                // the caller until submit.
                district = (CityBean) model;
                aq.id(R.id.tv_district).text(district.getName());
            }
        });
        aq.id(R.id.bt_submit).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        initData();
    }

    @Override
    protected void initData() {
        super.initData();
        RequestParams params = new RequestParams();
        params.put("cityid", city.getId());
        // Asks for POLICY_NOCACHE, the policy under which JsonHttpHandler stores no reply, so
        // districts are fetched fresh each time.
        ApiRequester.get(mContext, HttpAPI.AreaDistrict, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
            @Override
            public void ondo(Response response) {
                // Parses the reply's data as a JSON array of CityBean and hands the new list to
                // the adapter, since the adapter was built on the earlier list object.
                districts = Util.fromJsonArray(response.data, CityBean.class);
                adapter.updateData(districts);
            }
        }));
    }

    private void submit() {
        String detail = aq.id(R.id.et_detail).getText().toString().trim();
        // The district is checked before the detail text, so with neither filled in only the
        // district prompt shows.
        if (district == null) {
            toast("请选择区域");
            return;
        }
        if (detail.isEmpty()) {
            toast("请输入详细地址");
            return;
        }
        // The parts are joined with no separator. For example, city 北京, district 朝阳区 and detail
        // 某路1号 give 北京朝阳区某路1号.
        String all = city.getName() + district.getName() + detail;
        Intent intent = new Intent();
        intent.putExtra("extra_address", all);
        // Adding "" turns the district id into a String, whatever type getId returns.
        intent.putExtra("extra_office_id", district.getId() + "");
        // The detail line alone goes under Extra_bed_num, while extra_address and
        // Extra_all_address both hold the joined string.
        intent.putExtra("Extra_bed_num", detail);
        intent.putExtra("Extra_all_address", all);
        // The city id as text. It differs from the saved city's id when a contact picked another
        // city.
        intent.putExtra("Extra_city_id", city.getId() + "");
        setResult(result_code, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result that carries SelectCityActivity.result_code changes the city; any other
        // result keeps the current city and district.
        if (requestCode == request_city && resultCode == SelectCityActivity.result_code) {
            city = (CityBean) data.getSerializableExtra(SelectCityActivity.Extra_Bean);
            // The old district belongs to the previous city, so it and its label are cleared, and
            // submit asks for a new one.
            district = null;
            aq.id(R.id.tv_city).text(city.getName());
            aq.id(R.id.tv_district).text("");
            // Reloads the district list for the new city's id.
            initData();
        }
    }
}
