/*
 * Collects a hospital, an office and a bed number and returns them to the caller as a combined
 * address. The hospital comes from the starting intent, and so does the office if it is passed.
 * Otherwise tapping the office field opens SelectOfficeActivity for a result, and onActivityResult
 * stores the chosen name and id. Submit checks that all three values are non-empty, then finishes
 * with result code 221, carrying the joined address, the office id and the bed number.
 */
package cn.raltazo.icareclient.ui;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.base.BaseSwipeBackFragmentActivity;
import cn.raltazo.icareclient.util.ToastHelper;

/**
 * function:选择床号
 *
 */
public class SelectBedNumberActivity extends BaseSwipeBackFragmentActivity {


    public static final String Extra_office = "extra_office";
    public static final String Extra_hospital = "extra_hospital";
    public static final String Extra_office_id = "extra_office_id";
    public static final String Extra_hospital_id = "extra_hospital_id";


    /**
     * Request code for the office picker; onActivityResult accepts a reply only with this code.
     */
    public static final int request_code = 111;

    String hospital = "";
    String offfice = "";
    /**
     * Only the office picker result fills this. When the office came in the starting intent, it
     * stays empty and "" is returned.
     */
    String offfice_id = "";
    String bedNum = "";

    private Toolbar toolbar;


    @Override
    protected void init() {
        toolbar = findView(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        TextView title = (TextView) toolbar.findViewById(R.id.tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText("输入地址");

        setSupportActionBar(toolbar);
        setIvLeftOpt(R.drawable.my_backoff);
        setLeftOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initView();

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_select_bed_number;
    }

    public void initView() {
        hospital = getIntent().getStringExtra(Extra_hospital);
        aq.id(R.id.et_hospital).text(hospital);
        // An office passed in is shown as fixed. Only without it are the picker icon shown and the
        // field made clickable.
        if (getIntent().hasExtra(Extra_office)) {
            offfice = getIntent().getStringExtra(Extra_office);
            aq.id(R.id.et_office).text(offfice);
        } else {
            aq.id(R.id.img1).visibility(View.VISIBLE);
            aq.id(R.id.et_office).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SelectBedNumberActivity.this, SelectOfficeActivity.class);
                    // Forwards the starting intent's hospital id to the picker under the same key.
                    intent.putExtra("extra_hospital_id", getIntent().getStringExtra(Extra_hospital_id));
                    startActivityForResult(intent, request_code);
                }
            });
        }
        aq.id(R.id.bt_submit).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bedNum = aq.id(R.id.et_bed_num).getText().toString();
                // The checks run in order and stop at the first empty field, so each tap shows at
                // most one toast.
                if (hospital.isEmpty()) {
                    ToastHelper.showToast("医院不能为空", mContext);
                } else if (offfice.isEmpty()) {
                    ToastHelper.showToast("科室不能为空", mContext);
                } else if (bedNum.isEmpty()) {
                    ToastHelper.showToast("床号不能为空", mContext);
                } else {
                    Intent intent = new Intent(SelectBedNumberActivity.this, SelectOfficeActivity.class);
                    // The address is a plain concatenation with no separator, so hospital "A",
                    // office "B" and bed "12" give "AB12".
                    intent.putExtra("extra_address", hospital + offfice + bedNum);
                    intent.putExtra(Extra_office_id, offfice_id);
                    intent.putExtra("Extra_bed_num", bedNum);
                    // Callers must check for result code 221 to read these extras.
                    setResult(221, intent);
                    finish();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == request_code && resultCode == SelectOfficeActivity.result_code) {
            // Only a result_code result from the office picker updates the office; any other result leaves
            // the fields unchanged.
            offfice = data.getStringExtra(Extra_office);
            offfice_id = data.getStringExtra(Extra_office_id);
            aq.id(R.id.et_office).text(offfice);
        }
    }


}
