/*
 * Shows the time slots of one day, taken from the TimeTableBean passed in the arguments under
 * EXTRA_child_bean, as a four-column grid, and lets the user pick one slot. init builds the
 * adapter over the shared timeTableBeans list, then calls initData to fill it, so the adapter must
 * exist before initData runs. A tap on a slot with is_subscribed true marks it checked, unchecks
 * the slot at checked_id, and writes the chosen time and timestamp into static fields of
 * TimePickerActivity. The fragment registers with EventBus in init and unregisters in
 * onDestroyView. Each later time the page becomes visible, every checked flag is cleared.
 */
package cn.raltazo.icareclient.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.AdapterItem;
import cn.raltazo.icareclient.adapter.CommonRcvAdapter;
import cn.raltazo.icareclient.base.BaseLazyFragment;
import cn.raltazo.icareclient.bean.TimeTableBean;
import cn.raltazo.icareclient.event.TimeEvent;
import cn.raltazo.icareclient.item.TimeItem;
import cn.raltazo.icareclient.ui.TimePickerActivity;
import cn.raltazo.icareclient.view.LoadMoreRecycleView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TimePickerFragment extends BaseLazyFragment {


    @Override
    protected void init(){
        EventBus.getDefault().register(this);
        // Fixed size is off because the item count comes from the argument bean and is not known
        // until initData runs.
        ultimateRecyclerView = (LoadMoreRecycleView) findViewById(R.id.recyclerView);
        ultimateRecyclerView.setHasFixedSize(false);

        //init UltimateRecyclerView
        simpleRecyclerViewAdapter = new CommonRcvAdapter<TimeTableBean.TimeTable>(timeTableBeans) {
            @Override
            protected AdapterItem initItemView(Object t) {
                return new TimeItem();
            }
        };
        // Four columns per row, so with ten slots the grid shows rows of 4, 4 and 2.
        gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        ultimateRecyclerView.setLayoutManager(gridLayoutManager);
        ultimateRecyclerView.setAdapter(simpleRecyclerViewAdapter);
        ultimateRecyclerView.setItemAnimator(new DefaultItemAnimator());
        simpleRecyclerViewAdapter.setOnItemClickListener(new CommonRcvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object bean) {
                TimeTableBean.TimeTable b=((TimeTableBean.TimeTable) bean);
                // Slots whose is_subscribed is false ignore the tap, so no selection state or
                // activity field changes for them.
                if (b.is_subscribed()){
                    b.setIs_checked(true);
                    // checked_id is an index into timeTableBeans, with -1 meaning nothing is
                    // picked yet. Example: slot 2 is checked and the user taps slot 5, so slot 2
                    // is unchecked, slot 5 stays checked and checked_id becomes 5. Tapping slot 5
                    // again leaves it checked.
                    if (checked_id!=-1&&checked_id!=position){
                        timeTableBeans.get(checked_id).setIs_checked(false);
                    }
                    simpleRecyclerViewAdapter.notifyDataSetChanged();
                    checked_id=position;
                    // The time text is built from the argument bean's getDate() and the slot's
                    // getHour() joined with +, and is re-read from the arguments on each tap.
                    TimePickerActivity.time =((TimeTableBean) getArguments().getSerializable(EXTRA_child_bean)).getDate()+b.getHour();
                    TimePickerActivity.timestamp=b.getTimestamp();
                }
            }
        });

        ultimateRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only stops the spinner. No data is reloaded, because the whole
                // table comes from the arguments.
                ultimateRecyclerView.setRefreshing(false);
            }
        });
        //load more listener
        ultimateRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {

            }
        });

        initData();
    }

    public static final String EXTRA_child_bean = "extra_child_bean";
    private LoadMoreRecycleView ultimateRecyclerView;
    CommonRcvAdapter<TimeTableBean.TimeTable> simpleRecyclerViewAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Position of the currently checked slot in timeTableBeans, or -1 before the first accepted
     * tap.
     */
    int checked_id=-1;
    /**
     * The list object is kept for the life of the fragment and refilled in place, so positions
     * stored in checked_id and given to the click handler always index into this list.
     */
    List<TimeTableBean.TimeTable>timeTableBeans =new ArrayList<>();

    public void initData(){
        // Needs arguments holding a TimeTableBean under EXTRA_child_bean. If the arguments are
        // absent, getArguments() returns null and this line throws.
        TimeTableBean timeTableBean = (TimeTableBean) getArguments().getSerializable(EXTRA_child_bean);
        timeTableBeans.clear();

        timeTableBeans.addAll(timeTableBean.getTime_table());

        simpleRecyclerViewAdapter.updateData(timeTableBeans);
        // Load-more is turned off because the full time table arrives at once.
        ultimateRecyclerView.disableLoadmore();
        ultimateRecyclerView.setRefreshing(false);
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_time_picker;
    }

    @Override
    protected void onFirstUserVisible() {
    }

    @Override
    protected void onUserVisible() {

        // Resets the checked flag on every slot so that a returning user sees no highlighted slot.
        for(int i=0;i<timeTableBeans.size();i++){
            timeTableBeans.get(i).setIs_checked(false);
            simpleRecyclerViewAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onUserInvisible() {

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With this greenrobot EventBus, a method named onEventMainThread receives posted TimeEvent
     * objects on the main thread. The event's time is saved under the key select_time.
     */
    public void onEventMainThread(TimeEvent event){
        refreshChoice(event.getPosition());

        saveP("select_time",event.getTime());
    }

    public void refreshChoice(int i){
    }
}
