/*
 * Resets a forgotten password in two steps. The code button checks that the account looks like a
 * mobile number or an email and posts it to HttpAPI.VelForgot. On state 0 it starts a 60-second
 * TimeCount that locks the button and shows the seconds left. The submit button validates the new
 * password, then posts the account, the code and the MD5 hash of the password to
 * HttpAPI.ForgetPassword, and closes the screen in onDo. The running timer is cancelled in
 * onDestroy.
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
import cn.raltazo.icareclient.http.MD5;
import cn.raltazo.icareclient.http.PostJsonHandle;
import cn.raltazo.icareclient.util.ToastHelper;
import cn.raltazo.icareclient.util.Util;

import com.loopj.android.http.RequestParams;

public class ForgetPasswordActivity extends BaseSwipeBackFragmentActivity {

    EditText et_account, new_password;
    EditText re_new_password;
    Button bt_vel;
    /**
     * Countdown for the code button. It is null until a code request returns state 0 and is
     * replaced after each later success.
     */
    TimeCount time;
    /**
     * Last account text read by either button. Each click reads it again from the field.
     */
    String account;

    private Toolbar toolbar;

    @Override
    protected void init() {

        toolbar = findView(R.id.toolbar);

        toolbar.setVisibility(View.VISIBLE);

        TextView title = (TextView) toolbar.findViewById(R.id.tv_title);

        title.setVisibility(View.VISIBLE);

        title.setText("找回密码");

        setSupportActionBar(toolbar);

        setIvLeftOpt(R.drawable.my_black_backoff);

        setLeftOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        setTitleColorRes(R.color.black_333,R.color.white);

        initView();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_forget_password;
    }

    public void initView() {


        et_account = aq.id(R.id.et_account).getEditText();

        bt_vel = aq.id(R.id.bt_vel).getButton();





        aq.id(R.id.bt_vel).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                account = et_account.getText().toString();

                // Either format is accepted. Anything else is rejected locally with a toast, and
                // no request is sent.
                if (Util.isMobileNO(account) || Util.checkEmail(account)) {

                    RequestParams params = new RequestParams();

                    params = ApiRequester.getBaseParams(params);

                    params.put("account", account);

                    AsyncHttp.post(mContext, HttpAPI.VelForgot, params, new PostJsonHandle(mContext) {
                        @Override
                        public void onDo(int state, String info, String data) {
                            super.onDo(state, info, data);

                            // Only state 0 starts the countdown, so the button stays usable after
                            // a rejected request.
                            if (state == 0) {

                                time = new TimeCount(60000, 1000);//构造CountDownTimer对象
                                time.start();//开始计时


                            }


                        }
                    });


                } else {

                    toast("输入的手机号码或邮箱不正确，请重新输入");

                }




            }
        });


        new_password = aq.id(R.id.et_new_password).getEditText();
        re_new_password = aq.id(R.id.et_re_password).getEditText();





        aq.id(R.id.bt_submit).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                account = et_account.getText().toString();

                String vel = aq.id(R.id.et_vel).getText().toString();
                String newPassword = aq.id(R.id.et_new_password).getText().toString();
                String reNewPassword = aq.id(R.id.et_re_password).getText().toString();



                // Checks run in order: mismatch, then empty, then length. Once both entries match,
                // testing either one for empty is the same test.
                if (!newPassword.equals(reNewPassword)){

                    toast("输入的密码不一致，请重新输入");

                }else {


                    if (newPassword.isEmpty() || reNewPassword.isEmpty()){

                        toast("输入的密码不能为空");

                    }else {

                        // Example: "abc12" has length 5 and is rejected; "abc123" has length 6 and
                        // passes.
                        if (newPassword.length() < 6){

                            toast("密码长度不正确,请输入6位以上密码");

                        }else {




                            RequestParams params = new RequestParams();

                            params = ApiRequester.getBaseParams(params);

                            params.put("account", account);
                            params.put("code", vel);
                            // Only the MD5 hash is sent. Both entries are equal at this point, so
                            // hashing the re-entered one gives the same value.
                            params.put("password", MD5.encryptMD5(reNewPassword));

                            AsyncHttp.post(mContext, HttpAPI.ForgetPassword, params, new PostJsonHandle(mContext) {
                                @Override
                                public void onDo(int state, String info, String data) {
                                    super.onDo(state, info, data);

                                    ToastHelper.showToast("重置密码成功",mContext);
                                    finish();

                                }
                            });






                        }
                    }




                }



            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a running countdown so that onTick and onFinish no longer touch bt_vel after the
        // activity is destroyed.
        if (time != null) {
            time.cancel();
        }
    }

    /**
     * CountDownTimer that drives bt_vel's label and clickability. Here it is created with 60000 ms
     * in total and 1000 ms steps.
     */
    class TimeCount extends CountDownTimer {
        //计时器方法 ，传入的参数是总时间，和每次削减的时间
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        //计时结束
        @Override
        public void onFinish() {


            bt_vel.setText("重新验证");//设置点击改变Button文字
            bt_vel.setClickable(true);//设置Button可以点击
        }
        //这个就是用来显示的，用来周期性调用的

        @Override
        public void onTick(long millisUntilFinished) {
            //显示动画的时候 button设置为不可点击状态
            bt_vel.setClickable(false);
            // Integer division truncates, so 59400 ms left shows "59S".
            bt_vel.setText((millisUntilFinished / 1000) + "S");
        }
    }
}
