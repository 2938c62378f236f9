/*
 * Binds an email address to the logged-in account in two steps. The verify button checks the typed
 * address with Util.checkEmail and posts it with the token to HttpAPI.Vel_Bind. If the reply code
 * is 0, a 60-second countdown starts on that button. The save button posts the address, the typed
 * code and the token to HttpAPI.Bind, then shows a success toast and finishes, which lets
 * AccountSafeActivity refetch. The field account is shared by both handlers and re-read from the
 * input on every click. The countdown timer is cancelled in onDestroy.
 */
package cn.raltazo.icareclient.ui.my;

import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.base.BaseSwipeBackFragmentActivity;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.AsyncHttp;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.PostJsonHandle;
import cn.raltazo.icareclient.util.AccountHelper;
import cn.raltazo.icareclient.util.ToastHelper;
import cn.raltazo.icareclient.util.Util;

import com.loopj.android.http.RequestParams;

public class BindEmailActivity extends BaseSwipeBackFragmentActivity {
    private Toolbar toolbar;

    @Override
    protected void init() {
        toolbar = findView(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        TextView tv_title = (TextView) toolbar.findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("绑定邮箱");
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
        return R.layout.activity_bind_email;
    }

    EditText et_account;
    /**
     * Kept as a field so the TimeCount callbacks can change its text and clickability.
     */
    Button bt_vel;

    public void initView() {
        et_account = aq.id(R.id.et_account).getEditText();
        bt_vel = aq.id(R.id.bt_vel).getButton();
        aq.id(R.id.bt_vel).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address is read again at click time, so an edit made after an earlier
                // request is the one that gets sent.
                account = et_account.getText().toString();
                // An address that fails Util.checkEmail sends no request and shows a snackbar
                // message instead.
                if (Util.checkEmail(account)) {


                    RequestParams params=new RequestParams();
                    params=ApiRequester.getBaseParams(params);
                    params.put("account",account);
                    params.put("token", AccountHelper.getUser().getToken());

                    AsyncHttp.post(mContext, HttpAPI.Vel_Bind, params, new PostJsonHandle(mContext) {
                        @Override
                        public void onDo(int code, String locmsg, String data) {
                            super.onDo(code, locmsg, data);

                            if(code==0){
                                // 60000 ms in total with a tick every 1000 ms. With 59998 ms left,
                                // the button shows 59998 / 1000 = 59, that is "59S".
                                time = new TimeCount(60000, 1000);
                                time.start();
                            }
                        }
                    });

                } else {
                    showSnackBar("输入的邮箱地址不正确，请重新输入");
                }

            }
        });

        aq.id(R.id.bt_save).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                account = et_account.getText().toString();
                String vel = aq.id(R.id.et_vel).getText().toString();

                // Saving needs only that both fields are non-empty, with no email format check. If
                // either field is empty, the click does nothing and shows no message.
                if (!account.isEmpty() && !vel.isEmpty()) {
                    RequestParams params=new RequestParams();
                    params=ApiRequester.getBaseParams(params);
                    params.put("account",account);
                    params.put("code",vel);
                    params.put("token", AccountHelper.getUser().getToken());

                    AsyncHttp.post(mContext, HttpAPI.Bind, params, new PostJsonHandle(mContext) {
                        @Override
                        public void onDo(int code, String locmsg, String data) {
                            super.onDo(code, locmsg, data);

                            // Runs after super.onDo. Finishing closes this screen and hands
                            // control back to the caller's onActivityResult.
                            ToastHelper.showToast("绑定邮箱成功", mContext);

                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Stays null until a verification request returns code 0. Each such reply creates and starts a
     * new timer.
     */
    TimeCount time;


    String account;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls from touching bt_vel after the
        // activity is gone.
        if (time != null) {
            time.cancel();
        }
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            bt_vel.setText("重新验证");
            // Makes the button tappable again so the user can ask for a new code once the 60
            // seconds are over.
            bt_vel.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Set on each tick, which keeps the button disabled for the whole countdown.
            bt_vel.setClickable(false);
            bt_vel.setText(millisUntilFinished / 1000 + "S");
        }
    }
}
