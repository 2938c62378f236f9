/*
 * Builds and submits a group service booking. initData reads the DepartmentDetailBean from the
 * intent and fetches the department's prices and time table by its id. Only on success does
 * initView fill the screen and attach the listeners. Those listeners, plus onActivityResult for
 * the time, contact and bed pickers, write shared fields: isAllDay, the day count shown in tvDay,
 * timeStamp, bedNum and isPayOnline. calculatorPrice turns these fields into the shown total, and
 * the submit button posts them as order parameters. On success it opens the online or the
 * pay-later order screen.
 */
package cn.raltazo.icareclient.ui;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.base.BaseSwipeBackFragmentActivity;
import cn.raltazo.icareclient.bean.ContactsBean;
import cn.raltazo.icareclient.bean.DepartmentDetailBean;
import cn.raltazo.icareclient.bean.One2GroupServiceAppointmentBean;
import cn.raltazo.icareclient.bean.OrderSubmitBean;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.AsyncHttp;
import cn.raltazo.icareclient.http.CachePolicy;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.HttpHandlerFactory;
import cn.raltazo.icareclient.http.PostJsonHandle;
import cn.raltazo.icareclient.http.Response;
import cn.raltazo.icareclient.ui.my.ContactListActivity;
import cn.raltazo.icareclient.ui.my.LoginActivity;
import cn.raltazo.icareclient.util.AccountHelper;
import cn.raltazo.icareclient.util.AipeihuTime;
import cn.raltazo.icareclient.util.Double2String;
import cn.raltazo.icareclient.util.FresoLoaderHelper;
import cn.raltazo.icareclient.util.Util;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;

public class AppointmentGroupActivity extends BaseSwipeBackFragmentActivity {

    private Toolbar toolbar;
    /**
     * The caller must put a serializable DepartmentDetailBean under this key; initData sends its
     * id, and the bed picker reads its hospital and hid.
     */
    public final static String Extra_detail_bean = "extra_detail_bean";
    DepartmentDetailBean detailBean;
    /**
     * Starts true to match the all-day price initView shows first; it picks the price in
     * calculatorPrice and sends day_type "2" (all-day) or "1" (half-day).
     */
    private boolean isAllDay = true;
    private TextView moneyUnit;
    private TextView moneyEachUnit;
    private TextView tvDay;
    private TextView needDay;
    private TextView timeUnit;
    private String address;
    private double totalMoney = 0.0;
    /**
     * Stays empty until the time picker returns; it must be a numeric string because
     * calculatorPrice parses it with Long.valueOf.
     */
    private String timeStamp = "";
    private EditText contactName;
    private EditText contactPhone;
    public final static String Extra_hospital = "extra_hospital";
    public final static String Extra_hospital_id = "extra_hospital_id";
    public final static String Extra_office = "extra_office";
    public final static String Extra_office_id = "extra_office_id";
    public final static String Extra_bed_num = "Extra_bed_num";
    public final static String Extra_time_stamp = "extra_time_stamp";
    public final static String Extra_time_show = "extra_time_show";
    public final static String Extra_address = "extra_address";
    /**
     * The time, contact and bed pickers all start with this code, so onActivityResult tells them
     * apart only by result code.
     */
    public final static int request_code = 110;
    public final static int result_code = 221;
    public final static int result_code_time = 220;
    private String officeId = "";
    private String bedNum = "";
    private int totalDay;
    private boolean isPayOnline = false;
    /**
     * Filled from the fetched bean in initView; before that they are 0.
     */
    private double price_day;
    private double price_half_day;
    private double price_hour;

    @Override
    protected void init() {

        toolbar = findView(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        TextView title = (TextView) toolbar.findViewById(R.id.tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText("服务预约");
        setSupportActionBar(toolbar);
        setIvLeftOpt(R.drawable.my_backoff);
        setLeftOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initData();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_appointment_group;
    }

    @Override
    protected void initData() {
        super.initData();
        // Shows the loading bar; onFinish hides it whether the request succeeds or fails.
        loadmore(true);
        detailBean = (DepartmentDetailBean) getIntent().getSerializableExtra(Extra_detail_bean);
        RequestParams params = new RequestParams();
        params = ApiRequester.getBaseParams(params);
        params.put("id", detailBean.getId());
        // initView runs only in ondo, so on failure none of the form's listeners are attached.
        ApiRequester.get(mContext, HttpAPI.One2GroupAppointment, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_ON_NET_ERROR, new HttpHandlerFactory.AbsHttpHandlerMethod() {
            @Override
            public void ondo(Response response) {
                final One2GroupServiceAppointmentBean bean = Util.fromJson(response.data, One2GroupServiceAppointmentBean.class);
                initView(bean);
            }

            @Override
            public void onfail(Response response) {
                super.onfail(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadBar();
            }
        }));
    }

    public void initView(final One2GroupServiceAppointmentBean bean ) {
        price_day = bean.getAll_day_price();
        price_half_day = bean.getHalf_day_price();
        price_hour = bean.getHour_price();
        FresoLoaderHelper.load(bean.getThumb(), (SimpleDraweeView) aq.id(R.id.img_item).getView());
        aq.id(R.id.tv_item_title).text(bean.getDepartment());
        aq.id(R.id.rat_num).rating(bean.getStar());
        timeUnit = (TextView) aq.id(R.id.tv_time).getView();
        moneyUnit = (TextView) aq.id(R.id.tv_money).getView();
        aq.id(R.id.tv_hospital_office).text(bean.getHospital());
        moneyEachUnit = (TextView) aq.id(R.id.tv_each_money).getView();
        // Both price labels start at the all-day price, in line with isAllDay's initial true.
        moneyUnit.setText("￥" + Double2String.valueWith_2_point(bean.getAll_day_price()));
        moneyEachUnit.setText("￥" + Double2String.valueWith_2_point(bean.getAll_day_price()));
        needDay = (TextView) aq.id(R.id.tv_need_day).getView();
        RadioGroup group = (RadioGroup) aq.id(R.id.radioGroup).getView();
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than radio_half_day, including the all-day button, counts as
                // all-day; the total is recomputed either way.
                if (checkedId == R.id.radio_half_day) {
                    isAllDay = false;
                    moneyUnit.setText("￥" + Double2String.valueWith_2_point(bean.getHalf_day_price()));
                    moneyEachUnit.setText("￥" + Double2String.valueWith_2_point(bean.getHalf_day_price()));
                    timeUnit.setText("/半天");
                    calculatorPrice();
                } else {
                    isAllDay = true;
                    moneyUnit.setText("￥" + Double2String.valueWith_2_point(bean.getAll_day_price()));
                    moneyEachUnit.setText("￥" + Double2String.valueWith_2_point(bean.getAll_day_price()));
                    timeUnit.setText("/天");
                    calculatorPrice();
                }

            }
        });
        tvDay = (TextView) aq.id(R.id.tv_day).getView();
        aq.id(R.id.img_sub).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stepper never goes below 1, and a count of 0 (set by the radio_5_day preset)
                // is left as it is. For example, 5 becomes 4 and unchecks both presets.
                int day = Integer.valueOf(tvDay.getText().toString());
                if (day == 1 || day == 0) {
                    return;
                }
                day = day - 1;
                // Cleared before the count is set: unchecking a preset reports it to the group
                // listener, which would set the preset's count again.
                ((RadioGroup) aq.id(R.id.radioGroup2).getView()).clearCheck();
                tvDay.setText(day + "");
                needDay.setText("x" + day);
                // Both presets go back to the unselected background, since the count no longer
                // matches either one.
                aq.id(R.id.radio_5_day).background(R.drawable.home_base_five).checked(false);
                aq.id(R.id.radio_10_day).background(R.drawable.home_base_five).checked(false);
                calculatorPrice();
            }

        });
        aq.id(R.id.img_add).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int day = Integer.valueOf(tvDay.getText().toString());
                // 15 is the stepper's ceiling; from 0 the plus button gives 1, which leaves the
                // actual-days mode.
                if (day == 15) {
                    return;
                }
                day = day + 1;
                // Cleared before the count is set: unchecking a preset reports it to the group
                // listener, which would set the preset's count again.
                ((RadioGroup) aq.id(R.id.radioGroup2).getView()).clearCheck();
                tvDay.setText(day + "");
                needDay.setText("x" + day);
                aq.id(R.id.radio_5_day).background(R.drawable.home_base_five).checked(false);
                aq.id(R.id.radio_10_day).background(R.drawable.home_base_five).checked(false);
                calculatorPrice();
            }
        });
        RadioGroup group2 = (RadioGroup) aq.id(R.id.radioGroup2).getView();
        group2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // radio_5_day sets the count to "0" (billed by actual days) and radio_10_day sets
                // it to "5". Setting tvDay also fires the TextWatcher below, which switches the
                // pay options.
                if (checkedId == R.id.radio_5_day) {
                    tvDay.setText("0");
                    needDay.setText("x实际天数");
                    aq.id(R.id.radio_5_day).background(R.drawable.home_base_five_red);
                    aq.id(R.id.radio_10_day).background(R.drawable.home_base_five);
                    calculatorPrice();
                } else if (checkedId == R.id.radio_10_day) {
                    tvDay.setText("5");
                    needDay.setText("x5");
                    aq.id(R.id.radio_10_day).background(R.drawable.home_base_five_red);
                    aq.id(R.id.radio_5_day).background(R.drawable.home_base_five);
                    calculatorPrice();
                }
            }
        });
        // The server's flags of slot 12, read before any toggling, so that all-day gives back
        // the server state (a booked or past slot stays closed).
        final boolean[] time4state20 = new boolean[3];
        // This needs at least three day tables with at least thirteen slots each; otherwise get
        // throws while the view is being built.
        for (int i = 0; i < 3; i++) {
            time4state20[i] = bean.getTime_table().get(i).getTime_table().get(12).is_subscribed();
        }
        aq.id(R.id.tv_select_time).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TimePickerActivity.class);
                // the slot at index 12 of the first three days is only selectable for all-day service
                if (isAllDay) {
                    for (int i = 0; i < 3; i++) {
                        bean.getTime_table().get(i).getTime_table().get(12).setIs_subscribed(time4state20[i]);
                    }
                    // The same bean list, with slot 12 just set, goes to the picker. The picker
                    // reports its choice with result_code_time.
                    intent.putExtra("extra_bean", bean.getTime_table());
                } else {
                    // The half-day choice closes slot 12 on the shared bean itself. Only the
                    // all-day branch above opens it again, by restoring the saved server flags.
                    for (int i = 0; i < 3; i++) {
                        bean.getTime_table().get(i).getTime_table().get(12).setIs_subscribed(false);
                    }
                    intent.putExtra("extra_bean", bean.getTime_table());
                }
                startActivityForResult(intent, request_code);
            }
        });
        aq.id(R.id.tv_contact_select).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountHelper.isLogin()) {
                    Intent intent = new Intent(AppointmentGroupActivity.this, ContactListActivity.class);
                    intent.putExtra("extra_need_contact", "");
                    // The chosen contact comes back as result_code_contact, with a ContactsBean
                    // under "extra_contact".
                    startActivityForResult(intent, request_code);
                } else
                    toActivity(LoginActivity.class);
            }
        });
        contactName = aq.id(R.id.et_name).getEditText();
        contactPhone = aq.id(R.id.et_phone).getEditText();
        // The contact saved after the last successful order is filled in; index 0 is the name and
        // index 1 the mobile.
        if (!AccountHelper.getRecentlyContactInfo()[0].isEmpty()) {
            contactName.setText(AccountHelper.getRecentlyContactInfo()[0]);
            contactPhone.setText(AccountHelper.getRecentlyContactInfo()[1]);
        }
        aq.id(R.id.et_address).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelectBedNumberActivity.class);
                intent.putExtra(Extra_hospital, detailBean.getHospital());
                intent.putExtra(Extra_hospital_id, detailBean.getHid());
                intent.putExtra(Extra_office, bean.getDepartment());
                // A bed choice returns result_code with the address, office id and bed number.
                startActivityForResult(intent, request_code);
            }
        });
        final RadioGroup payType = (RadioGroup) aq.id(R.id.radio_pay_type).getView();
        payType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.bt_pay_online)
                    isPayOnline = true;
                else
                    isPayOnline = false;
            }
        });
        tvDay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // At count "0", pay-after-service is forced and online pay disabled. Any other
                // count re-enables online pay but leaves the current pay choice checked.
                if (tvDay.getText().toString().equals("0")) {
                    aq.id(R.id.bt_submit).text("服务后按实际支付");
                    payType.check(R.id.bt_pay_after);
                    aq.id(R.id.bt_pay_online).enabled(false);
                } else {
                    aq.id(R.id.bt_submit).text("下单");
                    aq.id(R.id.bt_pay_online).enabled(true);
                }
            }
        });
        aq.id(R.id.bt_submit).clicked(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Without a login nothing is sent and the login screen opens.
                if (!AccountHelper.isLogin()) {
                    toActivity(LoginActivity.class);
                    return;
                }
                loadmore(true);
                RequestParams param = new RequestParams();
                param = ApiRequester.getBaseParams(param);
                param.put("token", AccountHelper.getUser().getToken());
                param.put("service_type", "2");
                param.put("id", bean.getId());
                // The picked timestamp is sent as is, or an empty string when no time was picked.
                param.put("time", timeStamp);
                param.put("name", contactName.getText().toString());
                param.put("mobile", contactPhone.getText().toString());
                param.put("day_type", isAllDay ? "2" : "1");
                // The day count is taken from the shown text, so "0" is sent when the actual-days
                // preset is active.
                param.put("day", tvDay.getText().toString());
                param.put("bed_no", bedNum);
                // Captured at submit time, so the screen opened on success matches the pay_type
                // that was sent, even if the radio changes while the request is in flight.
                final boolean payOnline = isPayOnline;
                param.put("pay_type", payOnline ? "1" : "2");

                AsyncHttp.post(mContext, HttpAPI.Appointment, param, new PostJsonHandle(mContext) {
                    @Override
                    public void onDo(int code, String tips, String data) {
                        super.onDo(code, tips, data);
                        // The contact is saved only after the server accepts the order; this is
                        // what fills the form the next time it opens.
                        AccountHelper.setRecentlyContactInfo(contactName.getText().toString(), contactPhone.getText().toString());
                        OrderSubmitBean orderSubmitBean = gson.fromJson(data, OrderSubmitBean.class);
                        Intent intent = new Intent();
                        if (payOnline) {
                            intent.setClass(AppointmentGroupActivity.this, OrderSubmitOnlineActivity.class);
                        } else {
                            intent.setClass(AppointmentGroupActivity.this, OrderSubmitActivity.class);
                        }
                        intent.putExtra("Extra_bean", orderSubmitBean);
                        startActivity(intent);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoadBar();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An unknown result code, or a cancelled picker, changes nothing.
        if (requestCode == request_code && resultCode == result_code) {
            address = data.getStringExtra(Extra_address);
            officeId = data.getStringExtra(Extra_office_id);
            bedNum = data.getStringExtra(Extra_bed_num);
            aq.id(R.id.et_address).text(address);
        } else if (requestCode == request_code && resultCode == result_code_time) {
            timeStamp = data.getStringExtra(Extra_time_stamp);
            aq.id(R.id.tv_select_time).text(data.getStringExtra(Extra_time_show));
            // Only the time result recomputes the total; address and contact do not affect the
            // price.
            calculatorPrice();
        } else if (requestCode == request_code && resultCode == ContactListActivity.result_code_contact) {
            ContactsBean contactsBean = (ContactsBean) data.getSerializableExtra("extra_contact");
            contactName.setText(contactsBean.getName());
            contactPhone.setText(contactsBean.getMobile());
        }


    }

    /**
     * Recomputes the total from the day count, the all-day or half-day choice and the chosen start
     * time; the "day" submit parameter is read from the shown count. With no start time chosen and a
     * nonzero count, the previous total is kept.
     */
    public void calculatorPrice() {
        // The count always comes from tvDay's text, which the stepper, the presets and the
        // TextWatcher keep numeric.
        totalDay = Integer.valueOf(tvDay.getText().toString());
        // A count of 0 always shows a total of 0.0, even before a time is chosen.
        if (totalDay == 0)
            totalMoney = 0.0;
        else if (!timeStamp.isEmpty()) {
            // Time types 0 and 2 bill whole units; types 1 and 3 bill the first unit partly by the
            // hour from getHour.
            switch (AipeihuTime.getTimeType(Long.valueOf(timeStamp))) {
                case 0:
                    if (isAllDay) {
                        totalMoney = totalDay * price_day;
                    } else {
                        totalMoney = totalDay * price_half_day;
                    }
                    break;
                case 1:
                    // Worked example, all-day: hour 14, 3 days, price_hour 10 and price_day 200
                    // give (24-14+8)*10 + 2*200 = 180 + 400 = 580. Half-day with hour 14 gives
                    // (20-14)*price_hour + 2*price_half_day.
                    int time = AipeihuTime.getHour(Long.valueOf(timeStamp));
                    if (isAllDay) {
                        totalMoney = (24 - time + 8) * price_hour + (totalDay - 1) * price_day;
                    } else {
                        totalMoney = (20 - time) * price_hour + (totalDay - 1) * price_half_day;
                    }
                    break;
                case 2:
                    if (isAllDay) {
                        totalMoney = totalDay * price_day;
                    } else {
                        totalMoney = totalDay * price_half_day;
                    }
                    break;
                case 3:
                    // The same formula as case 1; the variable time is declared in case 1 and
                    // reused here.
                    time = AipeihuTime.getHour(Long.valueOf(timeStamp));
                    if (isAllDay) {
                        totalMoney = (24 - time + 8) * price_hour + (totalDay - 1) * price_day;
                    } else {
                        totalMoney = (20 - time) * price_hour + (totalDay - 1) * price_half_day;
                    }
                    break;
            }
        }
        // The total is shown with two decimals and is refreshed on every call, even when
        // totalMoney kept its previous value.
        aq.id(R.id.tv_total_money).text("￥" + Double2String.valueWith_2_point(totalMoney));
    }

    @Override
    protected boolean isApplyKitKatTranslucency() {
        return true;
    }
}
