/*
 * Registration screen. The user enters a phone number or email and requests a verification code,
 * then submits account, code and password to the registration endpoint. A successful registration
 * stores the returned UserBean through AccountHelper, opens MoreInfoActivity and closes this
 * screen. After a successful code request, a TimeCount countdown keeps the code button disabled
 * for 60 seconds, and onDestroy cancels it. The eye icon toggles the password field between masked
 * and plain text using isChecked.
 */
package cn.raltazo.icareclient.ui.my;

import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.base.BaseSwipeBackFragmentActivity;
import cn.raltazo.icareclient.bean.UserBean;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.AsyncHttp;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.MD5;
import cn.raltazo.icareclient.http.PostJsonHandle;
import cn.raltazo.icareclient.util.AccountHelper;
import cn.raltazo.icareclient.util.ToastHelper;
import cn.raltazo.icareclient.util.Util;

import com.loopj.android.http.RequestParams;

public class RegActivity extends BaseSwipeBackFragmentActivity {
    private Toolbar toolbar;
    /**
     * True means the next tap on the eye icon reveals the password; each tap flips it.
     */
    boolean isChecked = true;

    @Override
    protected void init() {
        toolbar = findView(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        TextView title = (TextView) toolbar.findViewById(R.id.tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText("注册");
        setSupportActionBar(toolbar);
        setIvLeftOpt(R.drawable.my_black_backoff);
        setLeftOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setTitleColorRes(R.color.black_333, R.color.white);
        initView();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_reg;
    }

    public void initView() {
        aq.id(R.id.img_show_password).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChecked) {
                    aq.id(R.id.et_password).getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isChecked = false;
                } else {
                    aq.id(R.id.et_password).getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isChecked = true;
                }
            }
        });

        et_account = aq.id(R.id.et_account).getEditText();
        bt_vel = aq.id(R.id.bt_vel).getButton();
        aq.id(R.id.bt_vel).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                account = et_account.getText().toString();
                // Either a valid mobile number or a valid email is accepted.
                if (!Util.isMobileNO(account) && !Util.checkEmail(account)) {
                    toast("输入的手机号码或邮箱不正确，请重新输入");
                    return;
                }
                RequestParams params = new RequestParams();
                params = ApiRequester.getBaseParams(params);
                params.put("account", account);
                AsyncHttp.post(mContext, HttpAPI.Vel_Reg, params, new PostJsonHandle(mContext) {
                    @Override
                    public void onDo(int status, String info, String data) {
                        super.onDo(status, info, data);
                        // The countdown starts only when the server reports status 0.
                        if (status == 0) {
                            // 60000 ms total with a 1000 ms tick; each tick relabels the button
                            // and keeps it unclickable.
                            time = new TimeCount(60000, 1000);
                            time.start();// 开始计时
                        }
                    }
                });
            }
        });

        aq.id(R.id.bt_reg).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                account = et_account.getText().toString();
                String vel = aq.id(R.id.et_vel).getText().toString();
                String password = aq.id(R.id.et_password).getText().toString();
                // Incomplete input is ignored silently, without a message.
                if (account.isEmpty() || vel.isEmpty() || password.isEmpty()) {
                    return;
                }
                // Passwords shorter than 6 characters are rejected; e.g. "12345" shows this toast.
                if (password.length()<6){
                    toast("密码长度不正确，请输入6位以上密码");
                    return;
                }
                showLoadBar("注册中","请稍候...");
                RequestParams params = new RequestParams();
                params = ApiRequester.getBaseParams(params);
                params.put("account", account);
                params.put("code", vel);
                // The password is sent only as its MD5 hash, never as typed.
                params.put("password", MD5.encryptMD5(password));
                AsyncHttp.post(mContext, HttpAPI.Reg, params, new PostJsonHandle(mContext) {
                    @Override
                    public void onDo(int status, String info, String data) {
                        super.onDo(status, info, data);
                        hideLoadBar();
                        // The response data is parsed as a UserBean and stored as the current
                        // account before leaving.
                        UserBean userBean = gson.fromJson(data, UserBean.class);
                        AccountHelper.setUser(userBean);
                        ToastHelper.showToast("注册成功", mContext);
                        toActivity(MoreInfoActivity.class);
                        finish();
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

    EditText et_account;
    Button bt_vel;
    String account;
    TimeCount time;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the ticks from updating the button after the activity is destroyed.
        if (time != null) {
            time.cancel();
        }
    }

    /**
     * Countdown that blocks the verification button until it finishes.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            bt_vel.setText("重新验证");
            // Re-enables the button once the countdown has run out.
            bt_vel.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // The button is set unclickable on every tick, so it stays disabled until onFinish.
            bt_vel.setClickable(false);
            // Integer division gives whole seconds; e.g. 45500 ms left shows "45S".
            bt_vel.setText(millisUntilFinished / 1000 + "S");
        }
    }
}
