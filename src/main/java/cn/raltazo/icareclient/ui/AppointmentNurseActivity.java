/*
 * Fills in a one-to-one nurse booking. It loads the nurse's prices and time table from the server,
 * then lets the user choose all-day or half-day units, a day count, a start time, a contact, a bed
 * and a payment method, shows a running total and posts the order. initView runs only from the
 * success callback of the load in initData, so every widget listener is wired after the data
 * arrives. The time, contact and bed screens are all started with request_code, and
 * onActivityResult tells them apart by result code. calculatorPrice reads the count from tvDay
 * plus the shared price and time fields, and reruns after each change to the count, the unit or
 * the start time.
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
import cn.raltazo.icareclient.bean.NurseDetailBean;
import cn.raltazo.icareclient.bean.One2OneServiceAppointmentBean;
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

/**
 * 一对一服务预约填写页
 */
public class AppointmentNurseActivity extends BaseSwipeBackFragmentActivity {
    /**
     * Unit prices copied from the loaded bean in initView and multiplied in calculatorPrice; they
     * stay zero until the load succeeds.
     */
    private double price_day, price_half_day, price_hour;


    private Toolbar toolbar;
    private TextView tvDay;
    private TextView timeUnit, moneyUnit, moneyEachUnit, needDay;
    /**
     * True for whole-day units and false for half-day ones. It starts true to match the all-day
     * price shown first, and it decides day_type on submit and how the time table is adjusted
     * before the picker opens.
     */
    private boolean isAllDay = true;

    /**
     * Last total from calculatorPrice; it is only displayed and is not sent with the order.
     */
    private double totalMoney = 0;
    /**
     * Count read from tvDay by the last calculatorPrice call; submit sends this value rather than
     * the tvDay text, and it stays 0 until calculatorPrice first runs.
     */
    private int totalDay;
    /**
     * Start time from the picker, parsed with Long.valueOf in calculatorPrice; while it is empty
     * and the count is non-zero, the previous total is kept.
     */
    private String timeStamp = "";
    private EditText contactName, contactPhone;
    private String address;
    /**
     * officeId and bedNum come back from the bed screen and are sent as did and bed_no; they stay
     * empty until that screen returns.
     */
    private String officeId = "";
    private String bedNum = "";
    /**
     * Follows the pay-type radio group; it is sent as pay_type 1 when true and 2 when false, and
     * it picks which order screen opens after submit.
     */
    private boolean isPayOnline = false;

    /**
     * Detail bean is read from the starting intent; the hospital keys go to the bed screen; the
     * address, office id, bed number, time stamp and time text keys are read from child results.
     */
    public static final String Extra_detail_bean = "extra_detail_bean";
    public static final String Extra_office_id = "extra_office_id";
    public static final String Extra_bed_num = "Extra_bed_num";
    public static final String Extra_office = "extra_office";
    public static final String Extra_hospital = "extra_hospital";
    public static final String Extra_hospital_id = "extra_hospital_id";
    public static final String Extra_address = "extra_address";
    public static final String Extra_time_stamp = "extra_time_stamp";
    public static final String Extra_time_show = "extra_time_show";

    /**
     * One request code serves all three child screens, so results are told apart by result code
     * only: 221 for bed and address, 220 for time, and the contact list's own code for a contact.
     */
    public static final int request_code = 110;
    public static final int result_code = 221;
    public static final int result_code_time = 220;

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
        return R.layout.activity_appointment_nurse;
    }

    /**
     * Nurse summary from the caller; its id keys the load and its hospital name and id go to the
     * bed screen.
     */
    NurseDetailBean detailBean;

    @Override
    protected void initData() {
        super.initData();


        // Shows the loading bar, which onFinish below hides again.
        loadmore(true);

        // The starting intent must carry this extra, since getId is called on it with no check.
        detailBean = (NurseDetailBean) this.getIntent().getSerializableExtra(
                Extra_detail_bean);

        RequestParams params = new RequestParams();
        params = ApiRequester.getBaseParams(params);

        params.put("id", detailBean.getId());
        ApiRequester.get(mContext, HttpAPI.One2OneAppointment, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_ON_NET_ERROR,
                new HttpHandlerFactory.AbsHttpHandlerMethod() {

                    @Override
                    public void ondo(Response response) {
                        One2OneServiceAppointmentBean bean = Util.fromJson(response.data, One2OneServiceAppointmentBean.class);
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
                }
        ));
    }

    /**
     * Server's subscribed flag for slot 12 of each of the first three days, taken in initView
     * before any edit so that all-day mode can restore flags that half-day mode cleared.
     */
    private boolean[] time4state20 = new boolean[3];

    /**
     * Copies the prices, fills the nurse header and wires every listener; the listeners keep this
     * bean, whose time table is edited in place before each picker launch.
     */
    public void initView(final One2OneServiceAppointmentBean bean) {
        price_day = bean.getAll_day_price();
        price_half_day = bean.getHalf_day_price();
        price_hour = bean.getHour_price();
        //  护士信息
        FresoLoaderHelper.load(bean.getThumb(), (SimpleDraweeView) aq.id(R.id.img_item).getView());
        aq.id(R.id.tv_item_title).text(bean.getNickname());
        aq.id(R.id.rat_num).rating(bean.getStar());

        timeUnit = (TextView) aq.id(R.id.tv_time).getView();
        moneyUnit = (TextView) aq.id(R.id.tv_money).getView();
        moneyEachUnit = (TextView) aq.id(R.id.tv_each_money).getView();

        // All-day price is shown first because isAllDay starts true.
        moneyUnit.setText("￥" + Double2String.valueWith_2_point(bean.getAll_day_price()));
        moneyEachUnit.setText("￥" + Double2String.valueWith_2_point(bean.getAll_day_price()));
        needDay = (TextView) aq.id(R.id.tv_need_day).getView();
        aq.id(R.id.tv_age).text(bean.getAge() + "");
        if (bean.getSex() == 1) {
            aq.id(R.id.tv_age).background(R.drawable.home_boy);
        } else {
            aq.id(R.id.tv_age).background(R.drawable.home_girg);
        }
        aq.id(R.id.tv_work_time).text(bean.getSeniority() + "年");

        // 选择全天
        RadioGroup rg = (RadioGroup) aq.id(R.id.radioGroup).getView();

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch swaps the unit price and label, then reprices, so calculatorPrice
                // picks up the new isAllDay.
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
                // tvDay must hold an integer, or Integer.valueOf throws. Decrement stops at 1 and
                // leaves the 0 from the radio_5_day preset alone: 3 becomes 2, 0 stays 0.
                int current = Integer.valueOf(tvDay.getText().toString());
                if (current != 1 && current != 0) {
                    current--;
                    // Cleared before the count is set: unchecking a preset reports it to the group
                    // listener, which would set the preset's count again.
                    ((RadioGroup) aq.id(R.id.radioGroup2).getView()).clearCheck();
                    tvDay.setText(current + "");
                    needDay.setText("x" + current);
                    // Backgrounds are reset here because clearCheck reports -1 to the group
                    // listener, which changes no drawable for -1.
                    aq.id(R.id.radio_5_day).background(R.drawable.home_base_five).checked(false);
                    aq.id(R.id.radio_10_day).background(R.drawable.home_base_five).checked(false);
                    calculatorPrice();
                }
            }
        });
        aq.id(R.id.img_add).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int current = Integer.valueOf(tvDay.getText().toString());
                // Increment stops at 15; from the 0 of the radio_5_day preset it goes to 1,
                // leaving the actual-days mode.
                if (current != 15) {
                    current++;
                    // Cleared before the count is set: unchecking a preset reports it to the group
                    // listener, which would set the preset's count again.
                    ((RadioGroup) aq.id(R.id.radioGroup2).getView()).clearCheck();
                    tvDay.setText(current + "");
                    needDay.setText("x" + current);
                    aq.id(R.id.radio_5_day).background(R.drawable.home_base_five).checked(false);
                    aq.id(R.id.radio_10_day).background(R.drawable.home_base_five).checked(false);
                    calculatorPrice();
                }
            }
        });

        RadioGroup rg2 = (RadioGroup) aq.id(R.id.radioGroup2).getView();

        rg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // radio_5_day sets the count to 0, the actual-days case: calculatorPrice yields 0
                // and the tvDay watcher forces pay-after. radio_10_day sets the count to 5.
                if (checkedId == R.id.radio_5_day) {
                    aq.id(R.id.radio_5_day).background(R.drawable.home_base_five_red);
                    aq.id(R.id.radio_10_day).background(R.drawable.home_base_five);
                    tvDay.setText("0");
                    needDay.setText("x实际天数");
                    calculatorPrice();
                } else if (checkedId == R.id.radio_10_day) {
                    aq.id(R.id.radio_10_day).background(R.drawable.home_base_five_red);
                    aq.id(R.id.radio_5_day).background(R.drawable.home_base_five);
                    tvDay.setText("5");
                    needDay.setText("x5");
                    calculatorPrice();
                }

            }
        });

        // Needs at least three days in the time table, each with at least thirteen slots, or get
        // throws IndexOutOfBoundsException.
        for (int i = 0; i < 3; i++) {
            time4state20[i] = bean.getTime_table().get(i).getTime_table().get(12).is_subscribed();
        }
        // 选择时间
        aq.id(R.id.tv_select_time).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TimePickerActivity.class);

                // The same list is edited in place and sent each time. All-day mode marks slot 12
                // subscribed again only where the snapshot says the server had it so; half-day
                // mode unmarks it on all three days. A day whose slot 12 came booked is thus
                // unmarked after a half-day launch and marked again once all-day is chosen.
                if (isAllDay) {
                    for (int i = 0; i < 3; i++) {
                        if (time4state20[i]) {
                            bean.getTime_table().get(i).getTime_table().get(12).setIs_subscribed(true);
                        }
                    }
                    intent.putExtra("extra_bean", bean.getTime_table());
                } else {
                    for (int i = 0; i < 3; i++) {
                        bean.getTime_table().get(i).getTime_table().get(12).setIs_subscribed(false);
                    }
                    intent.putExtra("extra_bean", bean.getTime_table());
                }

                startActivityForResult(intent, request_code);
            }
        });

        // 选择联系人
        aq.id(R.id.tv_contact_select).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a login the login screen opens instead; a picked contact returns with
                // ContactListActivity.result_code_contact.
                if (AccountHelper.isLogin()) {
                    Intent intent = new Intent(AppointmentNurseActivity.this, ContactListActivity.class);
                    intent.putExtra("extra_need_contact", "");
                    startActivityForResult(intent, request_code);
                } else {
                    toActivity(LoginActivity.class);
                }

            }
        });

        contactName = aq.id(R.id.et_name).getEditText();
        contactPhone = aq.id(R.id.et_phone).getEditText();

        // Index 0 is the name and 1 the phone, saved after the last successful order; the phone is
        // copied only when the name is non-empty.
        if (!AccountHelper.getRecentlyContactInfo()[0].isEmpty()) {
            contactName.setText(AccountHelper.getRecentlyContactInfo()[0]);
            contactPhone.setText(AccountHelper.getRecentlyContactInfo()[1]);
        }

        aq.id(R.id.et_address).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The reply from this screen sets address, officeId and bedNum under result_code.
                Intent intent = new Intent(mContext, SelectBedNumberActivity.class);
                intent.putExtra(Extra_hospital, detailBean.getHospital());
                intent.putExtra(Extra_hospital_id, detailBean.getHid());
                startActivityForResult(intent, request_code);
            }
        });

        // 支付方式
        final RadioGroup radio_pay_type = (RadioGroup) aq.id(R.id.radio_pay_type).getView();
        radio_pay_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id, including -1 from a cleared group, counts as paying after service.
                if (checkedId == R.id.bt_pay_online) {
                    isPayOnline = true;
                } else {
                    isPayOnline = false;
                }
            }
        });

        tvDay.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A count of 0 forces pay-after: checking bt_pay_after fires the pay listener,
                // which sets isPayOnline false, and online payment is disabled. Leaving 0 only
                // re-enables it and keeps the current choice.
                if (tvDay.getText().toString().equals("0")) {
                    aq.id(R.id.bt_submit).text("服务后按实际支付");
                    radio_pay_type.check(R.id.bt_pay_after);
                    aq.id(R.id.bt_pay_online).enabled(false);
                } else {
                    aq.id(R.id.bt_submit).text("下单");
                    aq.id(R.id.bt_pay_online).enabled(true);
                }
            }
        });
        aq.id(R.id.bt_submit).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a login nothing is sent and the login screen opens.
                if (AccountHelper.isLogin()) {
                    loadmore(true);
                    RequestParams param = new RequestParams();
                    param = ApiRequester.getBaseParams(param);
                    param.put("token", AccountHelper.getUser().getToken());
                    param.put("service_type", "1");
                    param.put("id", bean.getId());
                    param.put("time", timeStamp);
                    param.put("name", contactName.getText().toString());
                    param.put("mobile", contactPhone.getText().toString());
                    // day_type is 2 for whole days and 1 for half days.
                    param.put("day_type", isAllDay ? "2" : "1");
                    // The count from the last calculatorPrice run, so 0 under the actual-days
                    // preset.
                    param.put("day", totalDay);
                    param.put("hid", bean.getHid());
                    param.put("did", officeId);
                    param.put("bed_no", bedNum);
                    param.put("pay_type", isPayOnline ? "1" : "2");

                    AsyncHttp.post(mContext, HttpAPI.Appointment, param, new PostJsonHandle(mContext) {
                        @Override
                        public void onDo(int statusCode, String desc, String data) {
                            super.onDo(statusCode, desc, data);
                            hideLoadBar();
                            // The contact is saved only after a successful reply, so the next
                            // visit is pre-filled in initView.
                            AccountHelper.setRecentlyContactInfo(contactName.getText().toString(), contactPhone.getText().toString());
                            // The parsed order goes to the online-payment screen or the plain
                            // confirmation screen by isPayOnline; this activity is not finished
                            // and stays behind it.
                            OrderSubmitBean orderSubmitBean = gson.fromJson(data, OrderSubmitBean.class);
                            Intent intent = new Intent();
                            if (isPayOnline) {
                                intent.setClass(AppointmentNurseActivity.this, OrderSubmitOnlineActivity.class);
                            } else {
                                intent.setClass(AppointmentNurseActivity.this, OrderSubmitActivity.class);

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
                } else {
                    toActivity(LoginActivity.class);
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each branch reads data without a null check, so each child screen must return an intent
        // along with its result code.
        if (requestCode == request_code && resultCode == result_code) {
            address = data.getStringExtra(Extra_address);
            officeId = data.getStringExtra(Extra_office_id);
            bedNum = data.getStringExtra(Extra_bed_num);
            aq.id(R.id.et_address).text(address);
        } else if (requestCode == request_code && resultCode == result_code_time) {
            // The time text is only displayed; the stamp drives pricing and is sent as time.
            timeStamp = data.getStringExtra(Extra_time_stamp);
            aq.id(R.id.tv_select_time).text(data.getStringExtra(Extra_time_show));
            //价格计算
            calculatorPrice();
        } else if (requestCode == request_code && resultCode == ContactListActivity.result_code_contact) {
            ContactsBean contactsBean = (ContactsBean) data.getSerializableExtra("extra_contact");
            contactName.setText(contactsBean.getName());
            contactPhone.setText(contactsBean.getMobile());
        }
    }

    /**
     * 价格计算
     */
    public void calculatorPrice() {
        // A count of 0 gives 0. With no start time, or a type outside 0 to 3, the old total is
        // kept. Otherwise getTimeType picks the formula.
        totalDay = Integer.valueOf(tvDay.getText().toString());
        if (totalDay == 0) {
            totalMoney = 0;
        } else if (!timeStamp.isEmpty()) {
            int type = AipeihuTime.getTimeType(Long.valueOf(timeStamp));
            switch (type) {
                // Types 0 and 2 bill whole units: 3 days at 200 give 600, 3 half days at 120 give
                // 360.
                case 0:
                    if (isAllDay) {
                        totalMoney = totalDay * price_day;
                    } else {
                        totalMoney = totalDay * price_half_day;
                    }
                    break;
                case 1:
                    // Types 1 and 3 bill the first unit by the hour from the start hour and the
                    // rest at the unit price. All-day counts up to hour 8 of the next day: start
                    // 14, 10 per hour, 200 per day, 3 days give (24-14+8)*10 + 2*200 = 580.
                    // Half-day counts up to hour 20: (20-14)*10 plus two half-day prices.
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
                    time = AipeihuTime.getHour(Long.valueOf(timeStamp));
                    if (isAllDay) {
                        totalMoney = (24 - time + 8) * price_hour + (totalDay - 1) * price_day;
                    } else {
                        totalMoney = (20 - time) * price_hour + (totalDay - 1) * price_half_day;
                    }
                    break;

            }
        }
        // Two decimals; this runs even when the total was kept unchanged.
        aq.id(R.id.tv_total_money).text("￥" + Double2String.valueWith_2_point(totalMoney));
    }

    @Override
    protected boolean isApplyKitKatTranslucency() {
        return true;
    }
}
