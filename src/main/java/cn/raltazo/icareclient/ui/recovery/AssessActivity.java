/*
 * Shows a booking form for an assessment and submits it. On start it fetches the item's details
 * and timetable from AppointmentEvaluate, and only then fills the views and wires their click
 * handlers. The time picker, contact list and home-address screens are all started with the same
 * request_code. onActivityResult tells their replies apart by result code and stores the chosen
 * time stamp, district id and detail in fields. Submit posts those fields with the typed name and
 * phone to AppointmentAssess and opens OrderSubmit4CompanionActivity with the returned order.
 * Picking a contact or submitting sends a logged-out user to LoginActivity instead.
 */
package cn.raltazo.icareclient.ui.recovery;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.base.BaseSwipeBackFragmentActivity;
import cn.raltazo.icareclient.bean.AssessBean;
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
import cn.raltazo.icareclient.util.FresoLoaderHelper;
import cn.raltazo.icareclient.util.Util;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;

public class AssessActivity extends BaseSwipeBackFragmentActivity {
    /**
     * Intent extra keys shared with the screens this one starts; their replies use the time and
     * address keys below.
     */
    public static final String Extra_id = "extra_id";
    public static final String Extra_from_companion = "Extra_from_companion";
    public static final String Extra_time_show = "extra_time_show";
    public static final String Extra_time_stamp = "extra_time_stamp";
    public static final String Extra_address = "extra_address";
    public static final String Extra_office_id = "extra_office_id";
    public static final String Extra_bed_num = "Extra_bed_num";
    /**
     * One request code serves all three pickers, so the three result codes below and
     * ContactListActivity.result_code_contact must stay distinct or onActivityResult takes the
     * wrong branch.
     */
    public static final int request_code = 110;
    public static final int result_code = 221;
    public static final int result_code_time = 220;
    private Toolbar toolbar;
    /**
     * Never changed, so the time picker always gets the server's own flags for slot 12.
     */
    private boolean isAllDay = true;
    private EditText contactName;
    private EditText contactPhone;
    /**
     * Stays empty until the time picker replies, and is sent unchanged as the time parameter on
     * submit.
     */
    private String timeStamp = "";
    /**
     * Only shown in the address view; the submit request never reads it.
     */
    private String address;
    /**
     * officeId and bedNum are sent as district and address; whichever of the address picker or a
     * picked contact replied last wins.
     */
    private String officeId = "";
    private String bedNum = "";
    private boolean isPayOnline = false;

    @Override
    protected void init() {
        toolbar = findView(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        TextView title = (TextView) toolbar.findViewById(R.id.tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText("评估预约");
        setSupportActionBar(toolbar);
        setIvLeftOpt(R.drawable.my_backoff);
        setLeftOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        aq.id(R.id.et_address).getTextView().setHint("请填写详细地址");
        // Views other than the toolbar are filled and made clickable only if this request
        // succeeds.
        initData();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_assess;
    }

    @Override
    public void initData() {
        String id = getIntent().getStringExtra(Extra_id);
        RequestParams params = new RequestParams();
        params = ApiRequester.getBaseParams(params);
        params.put("id", id);
        // Only the presence of Extra_from_companion matters, not its value; the submit request
        // repeats the same choice.
        params.put("service_type", getIntent().hasExtra(Extra_from_companion) ? "6" : "5");
        // If the request fails, ondo and therefore initView never run, so the form's buttons keep
        // no listeners.
        ApiRequester.get(mContext, HttpAPI.AppointmentEvaluate, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_ON_NET_ERROR, new HttpHandlerFactory.AbsHttpHandlerMethod() {
            @Override
            public void ondo(Response response) {
                AssessBean bean = Util.fromJson(response.data, AssessBean.class);
                initView(bean);
            }

            @Override
            public void onfail(Response r) {
                super.onfail(r);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        }));
    }

    /**
     * The bean is captured by the click handlers below, so the time picker and submit both use
     * this one fetched instance.
     */
    public void initView(final AssessBean bean) {
        FresoLoaderHelper.load(bean.getThumb(), (SimpleDraweeView) aq.id(R.id.img_item).getView());
        aq.id(R.id.tv_item_title).text(bean.getName());
        // Time and money rows are hidden because this form shows only the service description.
        aq.id(R.id.tv_time).visibility(View.GONE);
        aq.id(R.id.tv_money).visibility(View.GONE);
        aq.id(R.id.tv_time_dec).text(bean.getService());
        aq.id(R.id.tv_select_time).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TimePickerActivity.class);
                if (isAllDay) {
                    // The server's flags of slot 12 are kept, so a booked or past 20:00 stays
                    // closed.
                    intent.putExtra("extra_bean", bean.getTimetable());
                } else {
                    // Runs only when isAllDay is false; it needs at least three days, each with at
                    // least thirteen slots, and it changes the shared bean, so later picker
                    // openings see the cleared flags.
                    for (int i = 0; i < 3; i++) {
                        bean.getTimetable().get(i).getTime_table().get(12).setIs_subscribed(false);
                    }
                    intent.putExtra("extra_bean", bean.getTimetable());
                }
                // Set on every opening, whichever timetable branch ran.
                intent.putExtra("extra_waring", true);
                startActivityForResult(intent, request_code);
            }
        });

        aq.id(R.id.tv_contact_select).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked at click time, so a user who logs in later can pick contacts
                // without reopening the form.
                if (AccountHelper.isLogin()) {
                    Intent intent = new Intent(AssessActivity.this, ContactListActivity.class);
                    intent.putExtra("extra_need_contact", "");
                    startActivityForResult(intent, request_code);
                } else {
                    toActivity(LoginActivity.class);
                }
            }
        });
        contactName = aq.id(R.id.et_name).getEditText();
        contactPhone = aq.id(R.id.et_phone).getEditText();
        // Element 0 must be non-null for isEmpty; when a recent name exists, both name and phone
        // are prefilled from elements 0 and 1.
        if (!AccountHelper.getRecentlyContactInfo()[0].isEmpty()) {
            contactName.setText(AccountHelper.getRecentlyContactInfo()[0]);
            contactPhone.setText(AccountHelper.getRecentlyContactInfo()[1]);
        }
        // The address field opens the picker instead of taking typed text; the visible text is
        // never read back.
        aq.id(R.id.et_address).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelectHomeAddressActivity.class);
                startActivityForResult(intent, request_code);
            }
        });
        aq.id(R.id.bt_submit).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AccountHelper.isLogin()) {
                    RequestParams param = new RequestParams();
                    param = ApiRequester.getBaseParams(param);
                    param.put("token", AccountHelper.getUser().getToken());
                    // The id comes from the fetched bean, not from the intent extra used to fetch
                    // it.
                    param.put("id", bean.getId());
                    param.put("service_type", getIntent().hasExtra(Extra_from_companion) ? "6" : "5");
                    param.put("time", timeStamp);
                    param.put("name", contactName.getText().toString());
                    param.put("mobile", contactPhone.getText().toString());
                    param.put("district", officeId);
                    // bedNum, the detail from the picker or contact, goes up as address; the
                    // visible address text is not sent.
                    param.put("address", bedNum);
                    AsyncHttp.post(mContext, HttpAPI.AppointmentAssess, param, new PostJsonHandle(mContext) {
                        @Override
                        public void onDo(int code, String info, String data) {
                            super.onDo(code, info, data);
                            // Saved only after a successful post, so a failed submit does not
                            // change the next form's prefilled contact.
                            AccountHelper.setRecentlyContactInfo(contactName.getText().toString(), contactPhone.getText().toString());
                            Ordersubmit4companionbean orderSubmitBean = gson.fromJson(data, Ordersubmit4companionbean.class);
                            Intent intent = new Intent();
                            intent.setClass(AssessActivity.this, OrderSubmit4CompanionActivity.class);
                            intent.putExtra(OrderSubmit4CompanionActivity.Extra_bean, orderSubmitBean);
                            // The order is passed to the next screen as a serializable extra; this
                            // form is not finished and stays beneath it.
                            startActivity(intent);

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
        // Each branch reads data without a null check, so a matching result code must come with an
        // intent.
        if (requestCode == request_code && resultCode == result_code) {
            address = data.getStringExtra(Extra_address);
            officeId = data.getStringExtra(Extra_office_id);
            bedNum = data.getStringExtra(Extra_bed_num);
            aq.id(R.id.et_address).text(address);
        } else if (requestCode == request_code && resultCode == result_code_time) {

            timeStamp = data.getStringExtra(Extra_time_stamp);
            aq.id(R.id.tv_select_time).text(data.getStringExtra(Extra_time_show));
        } else if (requestCode == request_code && resultCode == ContactListActivity.result_code_contact) {
            // A picked contact replaces name, phone, shown address, district and detail together,
            // but leaves the chosen time alone.
            ContactsBean contactsBean = (ContactsBean) data.getSerializableExtra("extra_contact");
            contactName.setText(contactsBean.getName());
            contactPhone.setText(contactsBean.getMobile());
            aq.id(R.id.et_address).text(contactsBean.getAddress());
            officeId = contactsBean.getDistrict();
            bedNum = contactsBean.getDetail();
        }
    }
}
