/*
 * Shows a booking form for one recovery service and submits it as an order. initData fetches the
 * service by the id passed in Extra_detail_id, and initView fills the meal choices and wires every
 * picker and button. The time, address and contact screens are all started with request_code and
 * send their data back through onActivityResult, which the result code routes. The fields meal,
 * timeStamp, officeId, bedNum and isPayOnline are written by those listeners and results and read
 * together when the submit button builds its request.
 */
package cn.raltazo.icareclient.ui.recovery;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.base.BaseSwipeBackFragmentActivity;
import cn.raltazo.icareclient.bean.ContactsBean;
import cn.raltazo.icareclient.bean.Ordersubmit4companionbean;
import cn.raltazo.icareclient.bean.RecoveryServiceAppointmentBean;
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
import cn.raltazo.icareclient.util.FresoLoaderHelper;
import cn.raltazo.icareclient.util.Util;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;

public class AppointmentRecoveryActivity extends BaseSwipeBackFragmentActivity {

    /**
     * Keys that the address and time pickers use for the values they return; onActivityResult
     * reads them back.
     */
    public static final String Extra_address = "extra_address";
    public static final String Extra_bed_num = "Extra_bed_num";
    public static final String Extra_office_id = "extra_office_id";
    public static final String Extra_time_show = "extra_time_show";
    public static final String Extra_time_stamp = "extra_time_stamp";
    /**
     * Every child screen is started with this one request code, so onActivityResult tells the
     * answers apart only by result code: 221 for an address, 220 for a time, and
     * ContactListActivity's code for a contact.
     */
    public final static int request_code = 110;
    public final static int result_code = 221;
    public final static int result_code_time = 220;
    private Toolbar toolbar;
    private EditText contactName, contactPhone;
    private TextView moneyUnit, timeUnit, moneyEachUnit, needDay;
    private double price_2_hour;
    private int totalDay;
    private boolean isAllDay = true;
    private int totalMoney = 0;
    private String timeStamp = "";
    private String officeId = "", bedNum = "", address;
    private boolean isPayOnline = false;
    /**
     * Holds the selected meal id sent as "meal"; initView replaces this default with the first
     * meal's id once the details load.
     */
    private String meal="1";


    public static final String Extra_detail_id="extra_detail_id";

    /**
     * Sets the title and a back arrow that closes the screen, hides the time and money rows, then
     * starts loading the service details.
     */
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
        aq.id(R.id.et_address).getTextView().setHint("请填写详细地址");
        aq.id(R.id.tv_time).visibility(View.GONE);
        aq.id(R.id.tv_money).visibility(View.GONE);
        initData();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_appointment_recovery;
    }


    @Override
    public void initData() {
        // The loading bar shown here is cleared in onFinish below.
        loadmore(true);
        // The service id comes only from the launching intent; it is sent as "id" unchanged, null
        // included.
        final String id=getIntent().getStringExtra(Extra_detail_id);
        RequestParams param = new RequestParams();
        param = ApiRequester.getBaseParams(param);
        param.put("id", id);
        ApiRequester.get(mContext, HttpAPI.RecoveryAppointment, param,
                HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_ON_NET_ERROR, new HttpHandlerFactory.AbsHttpHandlerMethod() {

                    @Override
                    public void ondo(Response response) {
                        // The response body is parsed into the bean and handed straight to
                        // initView, which builds the rest of the form from it.
                        RecoveryServiceAppointmentBean bean = Util.fromJson(response.data, RecoveryServiceAppointmentBean.class);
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

    /**
     * Builds the form from the loaded service and keeps the bean in each listener, so later taps
     * read the same meal and timetable lists.
     */
    public void initView(final RecoveryServiceAppointmentBean bean) {
        FresoLoaderHelper.load(bean.getThumb(), ((SimpleDraweeView) aq.id(R.id.img_item).getView()));
        aq.id(R.id.tv_item_title).text(bean.getName());
        // Only three, two or one meal buttons are shown; any other count falls to the last branch,
        // so a list of four shows only radio_1. The list needs at least one meal, because that
        // branch and the defaults below read index 0.
        if(bean.getMeal().size()==3){
            aq.id(R.id.radio_3).visibility(View.VISIBLE).text(bean.getMeal().get(2).getName());
            aq.id(R.id.radio_2).visibility(View.VISIBLE).text(bean.getMeal().get(1).getName());
            aq.id(R.id.radio_1).visibility(View.VISIBLE).text(bean.getMeal().get(0).getName());
        }else if(bean.getMeal().size()==2){
            aq.id(R.id.radio_2).visibility(View.VISIBLE).text(bean.getMeal().get(1).getName());
            aq.id(R.id.radio_1).visibility(View.VISIBLE).text(bean.getMeal().get(0).getName());
        }else{
            aq.id(R.id.radio_1).visibility(View.VISIBLE).text(bean.getMeal().get(0).getName());
        }
        // Until the user taps another button, the first meal sets the id, the introduction and the
        // price; a price of 198 shows as "￥198".
        meal=bean.getMeal().get(0).getId();
        aq.id(R.id.tv_taocan_introduce).text(bean.getMeal().get(0).getIntroduce());
        aq.id(R.id.tv_total_money).text("￥"+bean.getMeal().get(0).getPrice());
        RadioGroup taocan= (RadioGroup) aq.id(R.id.radioGroup_taocan).getView();
        taocan.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button maps to a fixed list index: radio_1 to 0, radio_2 to 1, radio_3 to
                // 2. The text, the price and the meal id sent on submit change together.
                if(checkedId==R.id.radio_1){
                    aq.id(R.id.tv_taocan_introduce).text(bean.getMeal().get(0).getIntroduce());
                    aq.id(R.id.tv_total_money).text("￥"+bean.getMeal().get(0).getPrice());
                    meal=bean.getMeal().get(0).getId();
                }
                else if(checkedId==R.id.radio_2){
                    aq.id(R.id.tv_taocan_introduce).text(bean.getMeal().get(1).getIntroduce());
                    aq.id(R.id.tv_total_money).text("￥"+bean.getMeal().get(1).getPrice());
                    meal=bean.getMeal().get(1).getId();
                }
                else if(checkedId==R.id.radio_3){
                    aq.id(R.id.tv_taocan_introduce).text(bean.getMeal().get(2).getIntroduce());
                    aq.id(R.id.tv_total_money).text("￥"+bean.getMeal().get(2).getPrice());
                    meal=bean.getMeal().get(2).getId();
                }
            }
        });

        aq.id(R.id.tv_select_time).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TimePickerActivity.class);
                // A whole day keeps the server's flags of slot 12 (a booked or past 20:00 stays
                // closed)
                if (isAllDay){
                    intent.putExtra("extra_bean", bean.getTimetable());
                }else{
                    // For a part-day booking, slot 12 of each of the first three days is reopened.
                    // This writes into the bean's own lists, so the change stays for every later
                    // opening of the picker.
                    for (int i = 0; i < 3; i++) {
                        bean.getTimetable().get(i).getTime_table().get(12).setIs_subscribed(false);
                    }
                    intent.putExtra("extra_bean", bean.getTimetable());
                }
                intent.putExtra("extra_waring", true);
                // The picker answers with result_code_time, carrying the time stamp and its
                // display text.
                startActivityForResult(intent, AppointmentRecoveryActivity.request_code);
            }
        });

        aq.id(R.id.tv_contact_select).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a logged-in user may open the contact list; anyone else is sent to the
                // login screen.
                if (AccountHelper.isLogin()) {
                    Intent intent = new Intent(AppointmentRecoveryActivity.this, ContactListActivity.class);
                    intent.putExtra("extra_need_contact", "");
                    startActivityForResult(intent, request_code);
                } else {
                    toActivity(LoginActivity.class);
                }
            }
        });

        contactName = aq.id(R.id.et_name).getEditText();
        contactPhone = aq.id(R.id.et_phone).getEditText();
        // The saved contact is an array of name then phone. Both fields are filled only when the
        // saved name is not empty.
        if (!AccountHelper.getRecentlyContactInfo()[0].isEmpty()) {
            contactName.setText(AccountHelper.getRecentlyContactInfo()[0]);
            contactPhone.setText(AccountHelper.getRecentlyContactInfo()[1]);
        }
        aq.id(R.id.et_address).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The address screen answers with result_code, carrying the address text, an
                // office id and a bed number.
                Intent intent = new Intent(mContext, SelectHomeAddressActivity.class);
                startActivityForResult(intent, request_code);

            }
        });

        aq.id(R.id.bt_pay_online).enabled(true);
        RadioGroup  paytype= (RadioGroup) aq.id(R.id.radio_pay_type).getView();
        paytype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Only the online button counts as online; any other checked id sets offline.
                // Before any tap the value stays false, so pay_type is "2".
                isPayOnline = i== R.id.bt_pay_online;
            }
        });

        aq.id(R.id.bt_submit).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A user who is not logged in is sent to the login screen and nothing is posted.
                if (AccountHelper.isLogin()) {
                    loadmore(true);
                    RequestParams param = new RequestParams();
                    param = ApiRequester.getBaseParams(param);
                    param.put("token", AccountHelper.getUser().getToken());
                    // The request is built from the fields at tap time. An untouched time sends an
                    // empty "time". "district" gets the office id and "address" gets the bed
                    // number, not the shown address text.
                    param.put("service_type", "3");
                    param.put("id", bean.getId());
                    param.put("time", timeStamp);
                    param.put("name", contactName.getText().toString());
                    param.put("mobile", contactPhone.getText().toString());
                    param.put("district", officeId);
                    param.put("address", bedNum);
                    param.put("pay_type", isPayOnline? "1" : "2");
                    param.put("meal", meal);


                    AsyncHttp.post(mContext, HttpAPI.AppointmentRecovery, param,
                            new PostJsonHandle(mContext) {

                                @Override
                                public void onDo(int status, String info, String data) {
                                    super.onDo(status, info, data);
                                    hideLoadBar();
                                    // The entered name and phone are saved only after the server
                                    // answers, and initView reads them back as defaults on the next
                                    // visit.
                                    AccountHelper.setRecentlyContactInfo(contactName.getText().toString(), contactPhone.getText().toString());
                                    Ordersubmit4companionbean orderSubmitBean=gson.fromJson(data,Ordersubmit4companionbean.class);
                                    Intent intent = new Intent();
                                    // The pay type picks the next screen. Only the offline screen
                                    // gets the Extra_from_companion flag, and both receive the
                                    // parsed order.
                                    if (isPayOnline) {
                                        intent.setClass(AppointmentRecoveryActivity.this, OrderSubmitOnline4CompanionActivity.class);
                                    } else {
                                        intent.setClass(AppointmentRecoveryActivity.this, OrderSubmit4CompanionActivity.class);
                                        intent.putExtra("Extra_from_companion",true);
                                    }
                                    intent.putExtra("Extra_bean", orderSubmitBean);
                                    startActivity(intent);
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    // The loading bar is hidden here as well as in onDo.
                                    hideLoadBar();
                                }
                            });
                } else
                    toActivity(LoginActivity.class);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code that matches no branch, such as a plain back press, leaves the form
        // unchanged.
        if (requestCode == AppointmentRecoveryActivity.request_code && resultCode == result_code) {
            // address only feeds the text shown in the field; submit sends officeId and bedNum.
            address = data.getStringExtra(Extra_address);
            officeId = data.getStringExtra(Extra_office_id);
            bedNum = data.getStringExtra(Extra_bed_num);
            aq.id(R.id.et_address).text(address);
        } else if (requestCode == AppointmentRecoveryActivity.request_code && resultCode == result_code_time) {
            // The stamp is kept for the "time" parameter, and the readable form replaces the
            // select-time label.
            timeStamp = data.getStringExtra(Extra_time_stamp);
            aq.id(R.id.tv_select_time).text(data.getStringExtra(Extra_time_show));
        } else if (requestCode == AppointmentRecoveryActivity.request_code && resultCode == ContactListActivity.result_code_contact) {
            // A contact was picked from the contact list
            ContactsBean contactsBean = (ContactsBean) data.getSerializableExtra("extra_contact");
            // A picked contact overwrites the typed name and phone and the shown address, and its
            // district and detail become the values submitted as "district" and "address".
            contactName.setText(contactsBean.getName());
            contactPhone.setText(contactsBean.getMobile());
            aq.id(R.id.et_address).text(contactsBean.getAddress());
            officeId = contactsBean.getDistrict();
            bedNum = contactsBean.getDetail();
        }
    }
}
