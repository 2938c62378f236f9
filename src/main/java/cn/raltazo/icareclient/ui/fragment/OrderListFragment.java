/*
 * Shows one page-by-page list of orders, filtered by the status string passed in as the EXTRA_TYPE
 * argument. initData requests page PAGE of size LENGTH from the MyOrder API. Page 1 replaces the
 * list and later pages are added to it. A page shorter than LENGTH switches load-more off.
 * Pull-to-refresh, returning to the tab, and a successful cancel or delete all reset PAGE to 1 and
 * reload. OrderItemEvents from the list items arrive over EventBus and are acted on only by the
 * fragment the user can see. Registration happens in init and is undone in onDestroyView.
 */
package cn.raltazo.icareclient.ui.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.AdapterItem;
import cn.raltazo.icareclient.adapter.CommonRcvAdapter;
import cn.raltazo.icareclient.base.BaseLazyFragment;
import cn.raltazo.icareclient.bean.OrderListBean;
import cn.raltazo.icareclient.event.OrderItemEvent;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.CachePolicy;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.HttpHandlerFactory;
import cn.raltazo.icareclient.http.Response;
import cn.raltazo.icareclient.item.OrderListItemHospital;
import cn.raltazo.icareclient.item.OrderListItemRecovery;
import cn.raltazo.icareclient.ui.CommentActivity;
import cn.raltazo.icareclient.ui.OrderDetail4OnlinePayActivity;
import cn.raltazo.icareclient.ui.OrderDetailActivity;
import cn.raltazo.icareclient.util.AccountHelper;
import cn.raltazo.icareclient.util.Util;
import cn.raltazo.icareclient.view.LoadMoreRecycleView;

import com.loopj.android.http.RequestParams;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends BaseLazyFragment {

    /**
     * Wraps orderListBeans, so each updateData call hands back that same list after it has been
     * changed.
     */
    CommonRcvAdapter<OrderListBean> simpleRecyclerViewAdapter;
    private LinearLayoutManager linearLayoutManager;
    View loadmoreView;
    private LoadMoreRecycleView ultimateRecyclerView;

    /**
     * Argument key for the status filter, which is sent unchanged as the "status" request
     * parameter.
     */
    public static final String EXTRA_TYPE = "extra_type";


    /**
     * One-based number of the page being or last requested. It is shared by the refresh, load-more
     * and response handlers, and the response handlers read it to decide whether to clear the
     * list.
     */
    private int PAGE = 1;
    private static final int LENGTH = 10;
    /**
     * Holds every loaded page in order; cleared only when a page-1 response or page-1 failure
     * comes back.
     */
    List<OrderListBean> orderListBeans = new ArrayList<>();


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_order_list;
    }

    @Override
    protected void init() {
        // Subscribes onEventMainThread to OrderItemEvents; the matching unregister is in
        // onDestroyView.
        EventBus.getDefault()
                .register(this);
        ultimateRecyclerView = (LoadMoreRecycleView) findViewById(R.id.recyclerView);
        ultimateRecyclerView.setHasFixedSize(false);


        simpleRecyclerViewAdapter = new CommonRcvAdapter<OrderListBean>(orderListBeans) {
            @Override
            protected AdapterItem<OrderListBean> initItemView(Object o) {
                // Each item-type value is unboxed to int. The values 3 to 6 give a recovery item
                // view, and 1, 2 or any other value gives a hospital item view.
                return ((int) o == 1) ? new OrderListItemHospital(getActivity()) :
                        ((int) o == 2) ? new OrderListItemHospital(getActivity()) :
                                ((int) o == 3) ? new OrderListItemRecovery(getActivity()) :
                                        ((int) o == 4) ? new OrderListItemRecovery(
                                                getActivity()) : ((int) o == 5) ?
                                                new OrderListItemRecovery(getActivity()) :
                                                ((int) o == 6) ? new OrderListItemRecovery(
                                                        getActivity()) :
                                                        new OrderListItemHospital(getActivity());
            }
        };

        linearLayoutManager = new LinearLayoutManager(getActivity());
        ultimateRecyclerView.setLayoutManager(linearLayoutManager);
        ultimateRecyclerView.setAdapter(simpleRecyclerViewAdapter);
        ultimateRecyclerView.setItemAnimator(new DefaultItemAnimator());

        simpleRecyclerViewAdapter.setOnItemClickListener(
                new CommonRcvAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position, Object object) {
                        OrderListBean orderBean = (OrderListBean) object;
                        Intent intent = new Intent();
                        // Only an order with status 3, order_status 0 and a service type other
                        // than 5 or 6 goes to the online-pay detail. For example, status 3,
                        // order_status 0 and service_type 2 opens OrderDetail4OnlinePayActivity,
                        // while service_type 5 opens OrderDetailActivity.
                        if (orderBean.getStatus() == 3 && orderBean.getOrder_status() == 0) {
                            if (orderBean.getService_type() == 5
                                    || orderBean.getService_type() == 6) {
                                intent.setClass(getActivity(), OrderDetailActivity.class);
                            } else {
                                intent.setClass(getActivity(), OrderDetail4OnlinePayActivity.class);
                            }
                        } else {
                            intent.setClass(getActivity(), OrderDetailActivity.class);
                        }
                        // Both detail screens receive the appointment id under the same
                        // "extra_order_id" key.
                        intent.putExtra("extra_order_id",
                                orderBean.getAppointment_id());
                        getActivity().startActivity(intent);

                    }
                });


        ultimateRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                PAGE = 1;
                // Load-more is re-enabled because an earlier short page may have switched it off.
                ultimateRecyclerView.reenableLoadmore();
                initData();
            }
        });

        ultimateRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(final int itemsCount, final int maxLastVisiblePosition) {

                // PAGE is raised before the request, since initData reads it to choose the page.
                // For example, after page 1 the next scroll asks for page 2.
                PAGE += 1;
                initData();
            }
        });
    }

    private void initData() {

        // Requires the fragment to have been created with an EXTRA_TYPE argument, as OrderFragment
        // does.
        String type = getArguments().getString(EXTRA_TYPE);
        RequestParams params = new RequestParams();

        params = ApiRequester.getBaseParams(params);
        // Needs a stored user; the visibility callbacks call this only when isLogin() is true.
        params.put("token", AccountHelper.getUser()
                .getToken());
        params.put("status", type);
        params.put("page", PAGE);
        params.put("length", LENGTH);

        ApiRequester.get(mContext, HttpAPI.MyOrder, params, HttpHandlerFactory.newInstance(mContext,
                CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
                    @Override
                    public void ondo(Response response) {
                        try {
                            // Checked when the response arrives, so a refresh replaces the old
                            // rows instead of adding to them.
                            if (PAGE == 1) {
                                orderListBeans.clear();
                            }
                            List<OrderListBean> orderListBeanTemp = Util.fromJsonArray(
                                    response.data, OrderListBean.class);
                            orderListBeans.addAll(orderListBeanTemp);
                            // Turned on first and then switched off just below if this page is
                            // short, so the final state matches the latest page.
                            ultimateRecyclerView.reenableLoadmore();
                            simpleRecyclerViewAdapter.updateData(orderListBeans);

                            // A page shorter than LENGTH is the last one, so load-more is switched
                            // off. After a first page of 10 items, a second page of 3 ends the list.
                            if (orderListBeanTemp.size() < LENGTH) {
                                ultimateRecyclerView.disableLoadmore();
                            }
                        } catch (Exception e) {
                            // Any exception while parsing or updating is printed and not rethrown.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onfail(Response response) {
                        super.onfail(response);
                        // A failure stops further load-more. Only a failed first page empties the
                        // list; a failed later page keeps the rows already shown.
                        ultimateRecyclerView.disableLoadmore();
                        if (PAGE == 1) {
                            orderListBeans.clear();
                            simpleRecyclerViewAdapter.updateData(orderListBeans);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the pull-to-refresh spinner once the request has ended.
                        ultimateRecyclerView.setRefreshing(false);
                    }
                }));

    }


    @Override
    protected void onFirstUserVisible() {
        // When logged out, no request is made and the list stays empty.
        if (AccountHelper.isLogin()) {
            initData();
        }
    }


    @Override
    protected void onUserVisible() {
        if (AccountHelper.isLogin()) {
            // Every later return reloads from page 1 and re-enables load-more, so order changes
            // made elsewhere show up.
            PAGE = 1;
            ultimateRecyclerView.reenableLoadmore();
            initData();
        }
    }

    @Override
    protected void onUserInvisible() {

    }


    /**
     * EventBus calls this on the main thread. Several list pages may be alive and registered at
     * once, so only the page whose user-visible hint is set acts. Types 1, 2 and 3 cancel, delete
     * or comment; any other type is ignored.
     */
    public void onEventMainThread(OrderItemEvent event) {
        if (getUserVisibleHint()) {
            switch (event.getType()) {
                case 1:
                    cancelOrder(event.getOrderBean());
                    break;
                case 2:
                    deleteOrder(event.getOrderBean());
                    break;
                case 3:
                    commentOrder(event.getOrderBean());
                    break;
            }
        }
    }

    /**
     * Sends the token and appointment id to the CancelOrder API. On success the list reloads from
     * page 1 so the new status shows.
     */
    public void cancelOrder(OrderListBean bean) {

        RequestParams params = new RequestParams();

        params = ApiRequester.getBaseParams(params);
        params.put("token", AccountHelper.getUser()
                .getToken());
        params.put("appointment_id", bean.getAppointment_id());

        ApiRequester.get(mContext, HttpAPI.CancelOrder, params, HttpHandlerFactory.newInstance(mContext,
                CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
                    @Override
                    public void ondo(Response response) {
                        PAGE = 1;
                        ultimateRecyclerView.reenableLoadmore();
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

    /**
     * Same request shape as cancelOrder but to the DeleteOrder API; on success the list reloads
     * from page 1.
     */
    public void deleteOrder(OrderListBean bean) {
        RequestParams params = new RequestParams();

        params = ApiRequester.getBaseParams(params);
        params.put("token", AccountHelper.getUser()
                .getToken());
        params.put("appointment_id", bean.getAppointment_id());

        ApiRequester.get(mContext, HttpAPI.DeleteOrder, params, HttpHandlerFactory.newInstance(mContext,
                CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
                    @Override
                    public void ondo(Response response) {
                        PAGE = 1;
                        ultimateRecyclerView.reenableLoadmore();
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


    public void commentOrder(OrderListBean bean) {
        Intent intent = new Intent(getActivity(), CommentActivity.class);
        // putExtra only compiles here if OrderListBean is Serializable or Parcelable;
        // CommentActivity receives the bean under "extra_bean".
        intent.putExtra("extra_bean", bean);
        startActivity(intent);
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in init, so a fragment whose view is gone stops receiving
        // OrderItemEvents.
        EventBus.getDefault()
                .unregister(this);
    }
}
