/*
 * Builds the settings screen, where each row gets a click action: it opens another screen, shares
 * an invitation, loads a web page for the agreement or about text, checks for updates, dials the
 * hotline or logs out. init creates the permission checker and toolbar before initView wires the
 * rows. Dialing takes one of two paths. If CALL_PHONE is already held, the tap goes straight to
 * callPhone. If not, PermissionsActivity is started for a result, and onActivityResult calls
 * callPhone only on a grant. callPhone always asks for confirmation before dialing the number
 * shown in tv_hotline.
 */
package cn.raltazo.icareclient.ui.my;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.base.BaseSwipeBackFragmentActivity;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.permissions.PermissionsActivity;
import cn.raltazo.icareclient.permissions.PermissionsChecker;
import cn.raltazo.icareclient.ui.CommonWebViewActivity;
import cn.raltazo.icareclient.util.AccountHelper;
import cn.raltazo.icareclient.util.DeviceUtil;
import cn.raltazo.icareclient.util.OnConfirmListener;
import cn.raltazo.icareclient.util.ShareUtils;
import cn.raltazo.icareclient.util.UpdateUtil;
import cn.raltazo.icareclient.util.Util;


public class SettingActivity extends BaseSwipeBackFragmentActivity {

    /**
     * Request code for the permission screen, matched in onActivityResult.
     */
    private static final int REQUEST_CODE = 0;
    // 所需的全部权限
    static final String[] PERMISSIONS = new String[]{Manifest.permission.CALL_PHONE};
    /**
     * Created in init before initView, because the call row's listener queries it on each tap.
     */
    private PermissionsChecker mPermissionsChecker;
    private Toolbar toolbar;

    @Override
    protected void init() {
        mPermissionsChecker = new PermissionsChecker(this);

        toolbar = findView(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        TextView title = (TextView) toolbar.findViewById(R.id.tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText("设置");
        this.setSupportActionBar(toolbar);
        this.setIvLeftOpt(R.drawable.my_black_backoff);
        setLeftOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.setTitleColorRes(R.color.black_333, R.color.white);
        initView();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_setting;
    }

    public void initView() {
        aq.id(R.id.layout_contact_manage).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(ContactListActivity.class);
            }
        });

        aq.id(R.id.layout_account_safe).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(AccountSafeActivity.class);
            }
        });
        aq.id(R.id.layout_recommend).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.openShare(mContext, "", "http://www.app-home.example/", "爱陪护",
                                    "爱陪护", "陪护是爱，更是信赖！邀请您的伙伴来一起体验吧！", null);
            }
        });
        aq.id(R.id.layout_service_agreement).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, CommonWebViewActivity.class);
                // Title and address are passed under the keys extra_title and extra_url; the about
                // row below uses the same keys.
                intent.putExtra("extra_title", "服务协议");
                intent.putExtra("extra_url", HttpAPI.ServiceArgeement);
                startActivity(intent);
            }
        });
        aq.id(R.id.layout_about_aipeihu).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, CommonWebViewActivity.class);
                intent.putExtra("extra_title", "关于爱陪护");
                intent.putExtra("extra_url", HttpAPI.ABOUTUS);
                startActivity(intent);
            }
        });
        // The version label is the value from Util.getVersion prefixed with v, so 2.1.0 becomes
        // v2.1.0.
        aq.id(R.id.tv_version).text("v" + Util.getVersion(mContext));
        aq.id(R.id.layout_versions).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateUtil.checkUpdate(mContext, true);
            }
        });
        // The hotline text set here is also the number callPhone reads back and dials, so the
        // label and the dialed number stay the same.
        aq.id(R.id.tv_hotline).text(AccountHelper.getHotLine());
        aq.id(R.id.layout_call).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 缺少权限时, 进入权限配置页面
                if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                    startPermissionsActivity();
                } else {
                    callPhone();
                }
            }
        });
        aq.id(R.id.bt_logout).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountHelper.LogOut();
                finish();
            }
        });
    }

    /**
     * Opens the permission screen for CALL_PHONE with REQUEST_CODE; its outcome comes back in
     * onActivityResult.
     */
    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // super runs first so the base class still sees every result. Only a result for
        // REQUEST_CODE that reports PERMISSIONS_GRANTED goes on to dial, so code 0 with a denial
        // leaves the screen unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_GRANTED) {
            callPhone();
        }
    }

    private void callPhone() {
        // The dialog text is the prompt followed by the number in tv_hotline, read at the moment
        // of the tap.
        Util.showAlertDialog(mContext, "确定拨打电话" + aq.id(R.id.tv_hotline).getText().toString(), new OnConfirmListener() {
            @Override
            public void onConfirm() {
                // The number is read from tv_hotline again on confirm, not captured earlier, and
                // is passed to DeviceUtil.call.
                DeviceUtil.call(mContext,aq.id(R.id.tv_hotline).getText().toString());
            }

            @Override
            public void onCancel() {

            }
        });
    }

}
