/*
 * Changes the account password. It reads the old password, the new one and the repeat, and checks
 * them in a fixed order: all non-empty, then repeat equal to new, then new at least 6 characters.
 * Each failed check shows its own message and sends nothing. If all checks pass, both passwords go
 * through MD5.encryptMD5 and are posted with the token to HttpAPI.ChangePassword. The reply then
 * shows a success toast and finishes back to the caller.
 */
package cn.raltazo.icareclient.ui.my;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.base.BaseSwipeBackFragmentActivity;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.AsyncHttp;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.MD5;
import cn.raltazo.icareclient.http.PostJsonHandle;
import cn.raltazo.icareclient.util.AccountHelper;
import cn.raltazo.icareclient.util.ToastHelper;

import com.loopj.android.http.RequestParams;

public class ChangePasswordActivity extends BaseSwipeBackFragmentActivity {

    private Toolbar toolbar;

    @Override
    protected void init() {
        toolbar = findView(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        TextView tv_title = (TextView) toolbar.findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("修改密码");
        setSupportActionBar(toolbar);
        setIvLeftOpt(R.drawable.my_black_backoff);
        setLeftOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setTitleColorRes(R.color.black_333, R.color.white);
        initView();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_change_password;
    }

    public void initView(){
        aq.id(R.id.bt_submit).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldp = aq.id(R.id.et_old_password).getText().toString();
                String newp = aq.id(R.id.et_new_password).getText().toString();
                String renewp = aq.id(R.id.et_re_password).getText().toString();
                // Emptiness is checked first, so with an empty old field the user sees the
                // empty-password message even if the new fields also differ.
                if(!oldp.isEmpty()&&!newp.isEmpty()&&!renewp.isEmpty()){
                    if(renewp.equals(newp)){
                        // Length is checked only after the two new entries match. Example: "abc12"
                        // typed twice has length 5 and fails here.
                        if(newp.length()>=6){
                            RequestParams params=new RequestParams();
                            params=ApiRequester.getBaseParams(params);
                            params.put("token", AccountHelper.getUser().getToken());
                            // Passwords are sent only as the results of MD5.encryptMD5, never as
                            // typed text.
                            params.put("old", MD5.encryptMD5(oldp));
                            // The repeat field is sent, which is the same as newp because equality
                            // was checked above.
                            params.put("new", MD5.encryptMD5(renewp));

                            AsyncHttp.post(mContext, HttpAPI.ChangePassword, params, new PostJsonHandle(mContext) {
                                @Override
                                public void onDo(int code, String locmsg, String data) {
                                    super.onDo(code, locmsg, data);

                                    // Runs after super.onDo. finish then returns to
                                    // AccountSafeActivity, whose onActivityResult reloads the
                                    // bound values.
                                    ToastHelper.showToast("密码修改成功", mContext);

                                    finish();
                                }
                            });
                        }else
                            toast("密码长度不正确，请输入6位以上密码");
                    }else {
                        // Reached when both new fields are non-empty but differ, for example
                        // "abc123" and "abc124".
                        ToastHelper.showToast("新密码输入不一致，请重新输入", mContext);
                    }
                }else {
                    // Shown when any of the three fields is empty.
                    ToastHelper.showToast("密码不能为空", mContext);
                }
            }
        });
    }
}
