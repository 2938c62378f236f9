/*
 * Shows a three-tab picker (today, tomorrow, the day after), where each tab is a
 * TimePickerFragment given one day's TimeTableBean from the Extra_Bean list, and returns the
 * chosen time to the caller. The choice is carried in the public static fields time and timestamp.
 * initView clears them when the screen opens, and the submit button reads them. Submitting with an
 * empty time shows a toast instead of returning. Tapping the empty area closes the screen without
 * a result.
 */
package cn.raltazo.icareclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.TabFragmentAdapter;
import cn.raltazo.icareclient.bean.TimeTableBean;
import cn.raltazo.icareclient.ui.fragment.TimePickerFragment;
import cn.raltazo.icareclient.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/*
时间选择器
 */
public class TimePickerActivity extends FragmentActivity {
    /**
     * The extra must be a serializable ArrayList of at least three TimeTableBean, because initView
     * reads indexes 0, 1 and 2.
     */
    public static final String Extra_Bean="extra_bean";
    /**
     * Only whether this extra is present is checked; its value is never read.
     */
    public static final String Extra_Waring="extra_waring";
    /**
     * Each prefix ends in a newline so the tab shows the date on a second line; for example "明天\n"
     * plus the bean's date.
     */
    String[] strings={"今天\n","明天\n","后天\n"};

    TabLayout tabLayout;
    ViewPager viewPager;
    ArrayList<TimeTableBean> bean;
    TextView warning;

    //在时间滚轮中选择的时间 默认为空
    public static String time="";
    /**
     * Sent on submit as a decimal string through String.valueOf, so the default 0 would become
     * "0"; submit is refused while time is still empty.
     */
    public static long timestamp=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_picker);
        warning= (TextView) findViewById(R.id.tv_warning);
        tabLayout= (TabLayout) findViewById(R.id.tabs);
        viewPager= (ViewPager) findViewById(R.id.viewPager);
        // A limit of 3 keeps all three day pages alive while swiping, so each fragment keeps its
        // state.
        viewPager.setOffscreenPageLimit(3);
        initView();
    }

    public void initView(){
        // A pick made in an earlier picker must not be returned by this one.
        time="";
        timestamp=0;
        // If the extra is absent, bean is null and the loop below cannot run, so a caller must
        // always pass Extra_Bean.
        bean= (ArrayList<TimeTableBean>) getIntent().getSerializableExtra(Extra_Bean);
        if(getIntent().hasExtra(Extra_Waring)){
            warning.setText("温馨提示：若预约时间距离当前两小时内，订单不可取消");
        }
        List<String> titles=new ArrayList<>();
        List<Fragment> fragments=new ArrayList<>();

        // Fragment i gets day i's bean under "extra_child_bean", and tab i is titled with the
        // matching prefix and that bean's date.
        for(int i=0;i<3;i++){
            TimePickerFragment fragment=new TimePickerFragment();
            Bundle bundle=new Bundle();
            bundle.putSerializable("extra_child_bean",bean.get(i));
            fragment.setArguments(bundle);
            fragments.add(fragment);
            titles.add(strings[i]+bean.get(i).getDate());
        }
        TabFragmentAdapter fragmentAdapter=new TabFragmentAdapter(getSupportFragmentManager(),this,fragments,titles,3);
        viewPager.setAdapter(fragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(fragmentAdapter);
        // Custom tab views can be set only after setupWithViewPager has created the tabs; each one
        // comes from the adapter's getTabView.
        for(int i=0;i<tabLayout.getTabCount();i++){
            TabLayout.Tab tab=tabLayout.getTabAt(i);
            tab.setCustomView(fragmentAdapter.getTabView(i));
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the tab for the swiped-to page keeps the tab strip in step with the
                // pager.
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The first tab's custom view is marked selected by hand because no page-selected event
        // fires for the initial page.
        tabLayout.getTabAt(0).getCustomView().setSelected(true);

        findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty time means no slot has been picked since initView cleared it.
                if(!time.isEmpty()){
                    Intent intent=new Intent(TimePickerActivity.this,AppointmentNurseActivity.class);
                    // The shown text is the picked slot's own date and hour, whichever tab is
                    // selected now.
                    intent.putExtra("extra_time_show",time);
                    intent.putExtra("extra_time_stamp",String.valueOf(timestamp));
                    // Callers match result code 220 as their result_code_time.
                    setResult(220,intent);
                    finish();
                }else{
                    ToastHelper.showToast("请选择预约时间",TimePickerActivity.this);
                }
            }
        });

        // Tapping the empty area closes the picker without setting a result.
        findViewById(R.id.view_empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
