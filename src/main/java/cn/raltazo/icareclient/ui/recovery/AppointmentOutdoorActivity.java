/*
 * Lets a user book an outdoor companion service and place the order. The detail id from the
 * launching intent is fetched, and initView fills a form from the reply and wires every control.
 * The controls cover meal options, a day count, preset day buttons, a time slot, the contact, the
 * address and the pay type. The selected meal's price and id, the chosen time, the district and
 * detail address, and the pay flag are kept in fields. calculatorPrice and the submit request read
 * those fields. The time, address and contact screens are all started with request_code, and
 * onActivityResult tells their results apart by result code.
 */
package cn.raltazo.icareclient.ui.recovery;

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
import cn.raltazo.icareclient.bean.CompanionServiceAppointmentBean;
import cn.raltazo.icareclient.bean.ContactsBean;
import cn.raltazo.icareclient.bean.Ordersubmit4companionbean;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.AsyncHttp;
import cn.raltazo.icareclient.http.CachePolicy;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.HttpHandlerFactory;
import cn.raltazo.icareclient.http.PostJsonHandle;
import cn.raltazo.icareclient.http.Response;
import cn.raltazo.icareclient.ui.TimePickerActivity;
import cn.raltazo.icareclient.ui.my.ContactListActivity;
import cn.raltazo.icareclient.ui.my.LoginActivity;
import cn.raltazo.icareclient.util.AccountHelper;
import cn.raltazo.icareclient.util.Double2String;
import cn.raltazo.icareclient.util.FresoLoaderHelper;
import cn.raltazo.icareclient.util.Util;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;

public class AppointmentOutdoorActivity extends BaseSwipeBackFragmentActivity {

    /**
     * Intent extra keys: Extra_detail_id comes with the launch; the others bring the address
     * picker's results back in onActivityResult.
     */
    public final static String Extra_detail_id = "extra_detail_id";
    public final static String Extra_office_id = "extra_office_id";
    public final static String Extra_bed_num = "Extra_bed_num";
    public final static String Extra_address = "extra_address";
    public final static String Extra_time_stamp = "extra_time_stamp";
    public final static String Extra_time_show = "extra_time_show";

    private Toolbar toolbar;
    /**
     * Picks which timetable goes to the time picker; it starts true.
     */
    private boolean isAllDay = true;
    private TextView moneyUnit;
    private TextView moneyEachUnit;
    private TextView timeUnit;
    private TextView needDay;
    private TextView tvDay;
    /**
     * Last computed total. calculatorPrice leaves it unchanged while no time is chosen, so it
     * stays 0 until one is.
     */
    private double totalMoney = 0;
    private int totalDay;
    /**
     * Empty until the time picker returns a value, and sent as the order's time; the total is only
     * computed from the price once it is non-empty.
     */
    private String timeStamp = "";
    /**
     * Unit price of the selected meal, multiplied by the day count in calculatorPrice.
     */
    private double price_2_hour;
    /**
     * Id of the selected meal, sent with the order; initView replaces this initial value with the
     * first meal's id.
     */
    private String meal = "1";
    private EditText contactName;
    private EditText contactPhone;
    /**
     * Sent as the order's district; it comes from the address picker or from a chosen contact.
     */
    private String officeId = "";
    /**
     * Sent as the order's address parameter; it comes from the address picker's bed number extra
     * or from the contact's detail.
     */
    private String bedNum = "";
    /**
     * False until the pay-type group reports the online button.
     */
    private boolean isPayOnline = false;
    /**
     * Only shown in the address field; the order sends officeId and bedNum instead.
     */
    private String address;


    /**
     * Shared by the time, contact and address screens, so only the result code separates their
     * replies.
     */
    public static final int request_code = 110;
    public static final int result_code = 221;
    public static final int result_code_time = 220;


    @Override
    protected void init() {
        // Sets up the toolbar, whose left button finishes the screen, then starts loading the
        // service data.
        toolbar = findView(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        TextView title = (TextView) toolbar.findViewById(R.id.tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText("服务预约");
        setSupportActionBar(toolbar);
        setIvLeftOpt(R.drawable.my_backoff);
        setLeftOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The address field opens the address picker when clicked rather than being typed into.
        aq.id(R.id.et_address).getTextView().setHint("请填写详细地址");
        initData();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_appointment_outdoor;
    }

    @Override
    public void initData() {

        // Shows the loading bar; onFinish hides it whether or not the request succeeded.
        loadmore(true);
        String detail_id = getIntent().getStringExtra(Extra_detail_id);

        RequestParams params = new RequestParams();
        params = ApiRequester.getBaseParams(params);

        params.put("id", detail_id);

        ApiRequester.get(mContext, HttpAPI.CompanionAppointment, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_ON_NET_ERROR, new HttpHandlerFactory.AbsHttpHandlerMethod() {
            @Override
            public void ondo(Response r) {

                // initView only runs on a successful reply, so on failure no form listeners are
                // attached.
                CompanionServiceAppointmentBean bean = Util.fromJson(r.data, CompanionServiceAppointmentBean.class);
                initView(bean);

            }

            @Override
            public void onfail(Response r) {
                super.onfail(r);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadBar();
            }
        }));

    }

    /**
     * Needs at least one meal in the bean, since index 0 is read at once and would throw on an
     * empty list.
     */
    public void initView(CompanionServiceAppointmentBean bean) {

        price_2_hour = bean.getMeal().get(0).getPrice();


        FresoLoaderHelper.load(bean.getThumb(), (SimpleDraweeView) aq.id(R.id.img_item).getView());
        aq.id(R.id.tv_item_title).text(bean.getName());
        aq.id(R.id.rat_num).rating(bean.getStar());

        // Three radio buttons exist, and only as many as there are meals are shown. A meal count
        // other than 2 or 3 shows radio_1 alone.
        if (bean.getMeal().size() == 3) {
            aq.id(R.id.radio_3).visibility(View.VISIBLE).text(bean.getMeal().get(2).getName());
            aq.id(R.id.radio_2).visibility(View.VISIBLE).text(bean.getMeal().get(1).getName());
            aq.id(R.id.radio_1).visibility(View.VISIBLE).text(bean.getMeal().get(0).getName());
        } else if (bean.getMeal().size() == 2) {
            aq.id(R.id.radio_2).visibility(View.VISIBLE).text(bean.getMeal().get(1).getName());
            aq.id(R.id.radio_1).visibility(View.VISIBLE).text(bean.getMeal().get(0).getName());
        } else {
            aq.id(R.id.radio_1).visibility(View.VISIBLE).text(bean.getMeal().get(0).getName());
        }

        // Starts on the first meal so the id matches the price taken from it above.
        meal = bean.getMeal().get(0).getId();
        aq.id(R.id.tv_taocan_introduce).text(bean.getMeal().get(0).getIntroduce());
        RadioGroup taocan = (RadioGroup) aq.id(R.id.radioGroup_taocan).getView();
        // Maps radio_1, radio_2 and radio_3 to meals 0, 1 and 2. The price written into the total
        // here is replaced straight away by calculatorPrice. The listener uses moneyEachUnit,
        // which is assigned below; that works because it only runs on later taps.
        taocan.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.radio_1) {
                    aq.id(R.id.tv_taocan_introduce).text(bean.getMeal().get(0).getIntroduce());
                    aq.id(R.id.tv_total_money).text("￥" + Double2String.valueWith_2_point(bean.getMeal().get(0).getPrice()));
                    meal = bean.getMeal().get(0).getId();
                    price_2_hour = bean.getMeal().get(0).getPrice();
                } else if (checkedId == R.id.radio_2) {
                    aq.id(R.id.tv_taocan_introduce).text(bean.getMeal().get(1).getIntroduce());
                    aq.id(R.id.tv_total_money).text("￥" + Double2String.valueWith_2_point(bean.getMeal().get(1).getPrice()));
                    meal = bean.getMeal().get(1).getId();
                    price_2_hour = bean.getMeal().get(1).getPrice();
                } else if (checkedId == R.id.radio_3) {
                    aq.id(R.id.tv_taocan_introduce).text(bean.getMeal().get(2).getIntroduce());
                    aq.id(R.id.tv_total_money).text("￥" + Double2String.valueWith_2_point(bean.getMeal().get(2).getPrice()));
                    meal = bean.getMeal().get(2).getId();
                    price_2_hour = bean.getMeal().get(2).getPrice();
                }
                moneyEachUnit.setText("￥" + Double2String.valueWith_2_point(price_2_hour));
                // For example, with 3 days, a meal price of 150 and a time chosen, the total shows
                // 450.00.
                calculatorPrice();
            }
        });

        moneyEachUnit = (TextView) aq.id(R.id.tv_each_money).getView();
        moneyEachUnit.setText("￥" + Double2String.valueWith_2_point(price_2_hour));
        needDay = (TextView) aq.id(R.id.tv_need_day).getView();
        tvDay = (TextView) aq.id(R.id.tv_day).getView();

        // Parses the day text as an integer, so the layout's initial text must be a whole number.
        aq.id(R.id.img_sub).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int day = Integer.valueOf(tvDay.getText().toString());
                // A count of 1 or 0 does not go lower, so the button never reaches 0 from 1.
                // Otherwise, for example, 4 becomes 3 and both presets are unselected.
                if (day == 1 || day == 0) {
                    return;
                } else {
                    day--;
                    // Cleared before the count is set: unchecking a preset reports it to the group
                    // listener, which would set the preset's count again.
                    ((RadioGroup) aq.id(R.id.radioGroup2).getView()).clearCheck();
                    tvDay.setText(day + "");
                    needDay.setText("x" + day);
                    // Resets both preset buttons to the unselected background, since the count no
                    // longer matches a preset.
                    aq.id(R.id.radio_5_day).background(R.drawable.home_base_five).checked(false);
                    aq.id(R.id.radio_10_day).background(R.drawable.home_base_five).checked(false);
                    calculatorPrice();
                }

            }
        });

        // Raises the count by one, up to 15.
        aq.id(R.id.img_add).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int day = Integer.valueOf(tvDay.getText().toString());
                // Only exactly 15 stops here; the buttons and presets never set anything higher,
                // so from 0 a tap gives 1 and from 14 it gives 15.
                if (day == 15) {
                    return;
                } else {
                    day++;
                    // Cleared before the count is set, as for the minus button.
                    ((RadioGroup) aq.id(R.id.radioGroup2).getView()).clearCheck();
                    tvDay.setText(day + "");
                    needDay.setText("x" + day);
                    aq.id(R.id.radio_5_day).background(R.drawable.home_base_five).checked(false);
                    aq.id(R.id.radio_10_day).background(R.drawable.home_base_five).checked(false);
                    calculatorPrice();
                }

            }
        });

        RadioGroup group2 = (RadioGroup) aq.id(R.id.radioGroup2).getView();
        // Clearing the group reports id -1, which matches neither branch and changes nothing.
        group2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                // radio_5_day sets the count to 2 and radio_10_day sets it to 4. Each setText on
                // tvDay also runs the text watcher below.
                if (i == R.id.radio_5_day) {
                    aq.id(R.id.radio_5_day).background(R.drawable.home_base_five_red);
                    aq.id(R.id.radio_10_day).background(R.drawable.home_base_five);
                    tvDay.setText("2");
                    needDay.setText("x2");
                    calculatorPrice();

                } else if (i == R.id.radio_10_day) {
                    aq.id(R.id.radio_10_day).background(R.drawable.home_base_five_red);
                    aq.id(R.id.radio_5_day).background(R.drawable.home_base_five);
                    tvDay.setText("4");
                    needDay.setText("x4");
                    calculatorPrice();
                }
            }
        });


        // The chosen slot comes back with result_code_time.
        aq.id(R.id.tv_select_time).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext, TimePickerActivity.class);

                // All day keeps the server's flags of slot index 12 (a booked or past 20:00 stays
                // closed); otherwise that slot is closed in each of the first three timetable days,
                // which needs at least 3 days with 13 or more slots each, or this throws.
                if (isAllDay) {

                    intent.putExtra("extra_bean", bean.getTimetable());
                } else {

                    for (int i = 0; i < 3; i++)
                        bean.getTimetable().get(i).getTime_table().get(12).setIs_subscribed(false);
                    intent.putExtra("extra_bean", bean.getTimetable());
                }

                // The extra_waring flag is always sent as true.
                intent.putExtra("extra_waring", true);

                startActivityForResult(intent, request_code);

            }
        });

        // Picking a contact needs a login; without one the login screen opens instead.
        aq.id(R.id.tv_contact_select).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AccountHelper.isLogin()) {

                    Intent intent = new Intent(AppointmentOutdoorActivity.this, ContactListActivity.class);
                    intent.putExtra("extra_need_contact", "");
                    startActivityForResult(intent, request_code);

                } else {
                    toActivity(LoginActivity.class);
                }

            }
        });

        contactName = aq.id(R.id.et_name).getEditText();
        contactPhone = aq.id(R.id.et_phone).getEditText();
        // Index 0 is the name and index 1 the phone. The fields are prefilled only when a saved
        // name exists.
        if (!AccountHelper.getRecentlyContactInfo()[0].isEmpty()){
            contactName.setText(AccountHelper.getRecentlyContactInfo()[0]);
            contactPhone.setText(AccountHelper.getRecentlyContactInfo()[1]);
        }

        // The picker replies with result_code and the address, office id and bed number extras.
        aq.id(R.id.et_address).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelectHomeAddressActivity.class);
                startActivityForResult(intent, request_code);
            }
        });

        RadioGroup payType = (RadioGroup) aq.id(R.id.radio_pay_type).getView();
        payType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Only the online button sets the flag; any other id, including the pay-after
                // button, gives false.
                isPayOnline = (i == R.id.bt_pay_online);
            }
        });


        tvDay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // At 0 days, pay-after is checked, which through the listener above clears
                // isPayOnline, and online payment is disabled. Any other count re-enables the
                // online button without changing the selection.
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
            public void onClick(View view) {

                // Without a login the login screen opens and nothing is sent.
                if (AccountHelper.isLogin()) {

                    loadmore(true);

                    RequestParams param = new RequestParams();
                    param = ApiRequester.getBaseParams(param);
                    param.put("token", AccountHelper.getUser().getToken());
                    // service_type is always 4 for this screen, and pay_type is 1 for online and 2
                    // otherwise.
                    param.put("service_type", "4");
                    param.put("id", bean.getId());
                    param.put("time", timeStamp);
                    param.put("name", contactName.getText().toString());
                    param.put("mobile", contactPhone.getText().toString());
                    param.put("district", officeId);
                    param.put("address", bedNum);
                    // Copied into a final local at submit time so the callback reads the value the
                    // order was sent with.
                    final boolean payOnline = isPayOnline;
                    param.put("pay_type", payOnline ? "1" : "2");
                    param.put("meal", meal);
                    param.put("day", tvDay.getText().toString());
                    AsyncHttp.post(mContext, HttpAPI.AppointmentCompanion, param, new PostJsonHandle(mContext) {
                        @Override
                        public void onDo(int code, String msg, String d) {
                            super.onDo(code, msg, d);
                            // The loading bar is hidden here and again in onFinish.
                            hideLoadBar();

                            // Saved only after a successful reply, so the next visit prefills
                            // these fields.
                            AccountHelper.setRecentlyContactInfo(contactName.getText().toString(),contactPhone.getText().toString());

                            Ordersubmit4companionbean orderSubmitBean = gson.fromJson(d, Ordersubmit4companionbean.class);

                            Intent intent = new Intent();
                            // The pay type is the one the order was submitted with.
                            if (payOnline) {
                                intent.setClass(AppointmentOutdoorActivity.this, OrderSubmitOnline4CompanionActivity.class);

                            } else {
                                intent.setClass(AppointmentOutdoorActivity.this, OrderSubmit4CompanionActivity.class);
                                // Only the pay-after screen gets the companion flag; both screens
                                // get the parsed order bean.
                                intent.putExtra("Extra_from_companion", true);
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
        // Each branch reads extras from data, so a matching result code must come with an intent.
        // Any other result code, such as a cancel, changes nothing.
        super.onActivityResult(requestCode, resultCode, data);


        // Address picker result: the office id becomes the district and the bed number becomes the
        // order's address.
        if (requestCode == request_code && resultCode == result_code) {
            address = data.getStringExtra(Extra_address);
            officeId = data.getStringExtra(Extra_office_id);
            bedNum = data.getStringExtra(Extra_bed_num);
            aq.id(R.id.et_address).text(address);
        } else if (requestCode == request_code && resultCode == result_code_time) {

            // The total is recomputed because it is only derived from the price once a time is
            // set.
            timeStamp = data.getStringExtra(Extra_time_stamp);
            String timeShow = data.getStringExtra(Extra_time_show);
            aq.id(R.id.tv_select_time).text(timeShow);
            calculatorPrice();

        } else if (requestCode == request_code && resultCode == ContactListActivity.result_code_contact) {

            // Contact result: fills the name, phone and address text and takes the district and
            // detail from the contact. The total is not recomputed here.
            ContactsBean contactsBean = (ContactsBean) data.getSerializableExtra("extra_contact");
            contactName.setText(contactsBean.getName());
            contactPhone.setText(contactsBean.getMobile());
            aq.id(R.id.et_address).text(contactsBean.getAddress());
            officeId = contactsBean.getDistrict();
            bedNum = contactsBean.getDetail();

        }
    }

    /**
     * Derives the total from the day text and the unit price. For example, 4 days at 120.0 with a
     * time chosen gives 480.00, and 0 days gives 0. With days above 0 and no time chosen, the
     * previous total is shown again. Non-numeric day text throws NumberFormatException.
     */
    public void calculatorPrice() {

        totalDay = Integer.valueOf(tvDay.getText().toString());

        if (totalDay==0){
            totalMoney = 0;
        }else if (!timeStamp.isEmpty()){
            totalMoney = totalDay * price_2_hour ;
        }

        aq.id(R.id.tv_total_money).text("￥" + Double2String.valueWith_2_point(totalMoney));
    }
}
