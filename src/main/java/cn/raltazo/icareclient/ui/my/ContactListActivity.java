/*
 * Lists the user's contacts from the Contasts endpoint 10 at a time, and can return a chosen
 * contact to the screen that opened it. The first fetch and every reload come from onStart,
 * refresh, a result from the add screen, or a completed delete. Each of these sets PAGE to 1
 * before calling initData, which replaces the list on page 1 and appends on later pages. A tap
 * returns the contact only when the caller asked for one and the contact's city matches the stored
 * location. A long press asks for confirmation and then deletes the contact by id.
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
import cn.raltazo.icareclient.bean.ContactsBean;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.CachePolicy;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.HttpHandlerFactory;
import cn.raltazo.icareclient.http.Response;
import cn.raltazo.icareclient.item.ContastItem;
import cn.raltazo.icareclient.util.AccountHelper;
import cn.raltazo.icareclient.util.OnConfirmListener;
import cn.raltazo.icareclient.util.ToastHelper;
import cn.raltazo.icareclient.util.Util;
import cn.raltazo.icareclient.view.LoadMoreRecycleView;

import com.loopj.android.http.RequestParams;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ContactListActivity extends BaseSwipeBackFragmentActivity {

    private LoadMoreRecycleView ultimateRecyclerView;
    CommonRcvAdapter<ContactsBean> simpleRecyclerViewAdapter;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Intent extra key under which the tapped ContactsBean is returned to the caller.
     */
    public static final String Extra_contact="extra_contact";

    /**
     * Only its presence is checked (hasExtra). Its value is ignored, and its presence puts taps
     * into selection mode.
     */
    public static final String Extra_need_contact="extra_need_contact";
    /**
     * Returned as the result code when a contact is selected, in place of RESULT_OK.
     */
    public static final int result_code_contact=222;

    private Toolbar toolbar;
    /**
     * Sent as the "length" parameter and compared with the size of each received page.
     */
    private static final int LENGTH = 10;

    /**
     * One-based page number, shared by every reload path, the load-more listener and the response
     * handler.
     */
    private int PAGE=1;
    View loadmoreView;

    /**
     * Backing list handed to the adapter. The response handler clears or extends it and passes it
     * back through updateData.
     */
    List<ContactsBean> contactsList=new ArrayList<>();

    @Override
    protected void init() {
        toolbar= findView(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        TextView title= (TextView) toolbar.findViewById(R.id.tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText("联系人管理");
        setSupportActionBar(toolbar);
        setIvLeftOpt(R.drawable.my_black_backoff);
        setTitleColorRes(R.color.black_333,R.color.white);
        setLeftOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The toolbar's right button opens the new-contact screen. Any result from it triggers a
        // reload in onActivityResult.
        setOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ContactListActivity.this,NewContactActivity.class);
                startActivityForResult(intent,111);
            }
        });
        setIvOpt(R.drawable.icon_add);
        initView();
    }

    /**
     * Runs on first display and on every return to this screen, so the list is refetched from page
     * 1 each time. init itself starts no fetch.
     */
    @Override
    public void onStart() {
        super.onStart();
        PAGE = 1;
        initData();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_contact_list;
    }

    public void initView() {
        ultimateRecyclerView= (LoadMoreRecycleView) findViewById(R.id.recyclerView);

        ultimateRecyclerView.setHasFixedSize(false);

        simpleRecyclerViewAdapter = new CommonRcvAdapter<ContactsBean>(contactsList){

            @Override
            protected AdapterItem<ContactsBean> initItemView(Object type) {
                // Every contact uses the same row view, whatever its view type.
                return new ContastItem(ContactListActivity.this);
            }
        };


        linearLayoutManager=new LinearLayoutManager(this);

        ultimateRecyclerView.setLayoutManager(linearLayoutManager);

        ultimateRecyclerView.setAdapter(simpleRecyclerViewAdapter);

        ultimateRecyclerView.setItemAnimator(new DefaultItemAnimator());

        simpleRecyclerViewAdapter.setOnItemClickListener(new CommonRcvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int adapterPostion, Object object) {
                // Selection mode: the tapped contact is returned only if its city field equals the
                // stored location's city id written as decimal text. For example, a city id of 12
                // needs a contact city of "12".
                if(getIntent().hasExtra(Extra_need_contact)){
                    ContactsBean contactsBean= (ContactsBean) object;
                    CityBean cityBean=Util.fromJson(loadP("location"),CityBean.class);
                    if(contactsBean.getCity().equals(""+cityBean.getId())){
                        Intent intent=new Intent();
                        intent.putExtra(Extra_contact, contactsBean);
                        setResult(result_code_contact,intent);
                        finish();
                    }else{
                        toast("当前联系人地址不在服务范围");
                    }

                }else {
                    // Outside selection mode, a tap only shows a hint toast.
                    toast("长按可以删除联系人");
                }

            }
        });

        simpleRecyclerViewAdapter.setOnItemLongClickListener(new CommonRcvAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View v, int adapterPostion, Object object) {

                // The id is stored in a field that the confirm callback reads when confirmed, so
                // the delete targets the most recent long-pressed contact.
                deleteId=((ContactsBean)object).getId();
                Util.showAlertDialog(mContext, "确定删除该联系人信息", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        deleteContact(deleteId);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        ultimateRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                PAGE = 1;
                // Refresh resets to page 1 and re-enables load-more, which a short or failed page
                // may have turned off.
                ultimateRecyclerView.reenableLoadmore();
                initData();
            }
        });

        ultimateRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // PAGE advances before the request, so initData fetches the following page.
                PAGE++;
                initData();

            }
        });
        // Shows the spinner ahead of the first fetch, which onStart issues.
        ultimateRecyclerView.setRefreshing(true);
    }

    @Override
    protected void initData() {
        super.initData();

        RequestParams params=new RequestParams();
        params=ApiRequester.getBaseParams(params);
        params.put("token", AccountHelper.getUser().getToken());
        params.put("page",PAGE);
        params.put("length",LENGTH);

        // Cached responses can reach ondo. The isCache check below keeps the spinner showing for
        // them.
        ApiRequester.get(mContext, HttpAPI.Contasts, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_ON_NET_ERROR, new HttpHandlerFactory.AbsHttpHandlerMethod() {
            @Override
            public void ondo(Response response) {
                try {
                    // Page 1 replaces the list. Every reload (onStart, refresh, a returned form,
                    // a delete) sets PAGE back to 1 first, so no page is appended twice.
                    if(PAGE==1){
                        contactsList.clear();
                    }
                    // Recording the size first makes the check below count only this page. For
                    // example, 10 held and 10 more received keeps load-more on, while 3 received
                    // turns it off.
                    int sizeBefore=contactsList.size();
                    contactsList.addAll(Util.fromJsonArray(response.data, ContactsBean.class));
                    simpleRecyclerViewAdapter.updateData(contactsList);
                    if(!response.isCache)
                        ultimateRecyclerView.setRefreshing(false);

                    // a page shorter than LENGTH means there is nothing more to load
                    if(contactsList.size()-sizeBefore<LENGTH){
                        ultimateRecyclerView.disableLoadmore();
                    }else{
                        ultimateRecyclerView.reenableLoadmore();
                    }

                } catch (Exception e) {
                    // Parse or update errors are printed and swallowed, skipping the remaining
                    // steps for that response.
                    e.printStackTrace();
                }
            }

            @Override
            public void onfail(Response response) {
                super.onfail(response);
                // A failed fetch keeps load-more off until a pull-to-refresh re-enables it.
                ultimateRecyclerView.disableLoadmore();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Clears the spinner when the handler finishes, which covers the cached case that
                // ondo leaves running.
                ultimateRecyclerView.setRefreshing(false);
            }
        }));
    }

    private int deleteId;

    /**
     * Deletes a contact by id and then reloads the list from page 1 with the spinner shown. On
     * failure, only the base handler's behaviour applies.
     */
    public void deleteContact(int id){
        RequestParams params=new RequestParams();
        params=ApiRequester.getBaseParams(params);
        params.put("token",AccountHelper.getUser().getToken());
        // Only the base parameters, the token and the contact id are sent.
        params.put("id",id);
        ApiRequester.get(mContext, HttpAPI.DeleteContast, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
            @Override
            public void ondo(Response response) {
                ToastHelper.showToast("删除成功",mContext);
                ultimateRecyclerView.setRefreshing(true);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result codes are ignored, so any returning activity result reloads the list
        // from page 1.
        PAGE = 1;
        initData();
    }
}
