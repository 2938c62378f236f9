/*
 * Signs the user in with account and password, and links to registration and password recovery.
 * login checks that both fields are non-empty, shows a loading bar, and posts the username and the
 * MD5 hash of the password to HttpAPI.Login. It then stores the returned UserBean through
 * AccountHelper and finishes with RESULT_OK.
 */
package cn.raltazo.icareclient.ui.my;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.base.BaseSwipeBackFragmentActivity;
import cn.raltazo.icareclient.bean.UserBean;
import cn.raltazo.icareclient.http.AsyncHttp;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.MD5;
import cn.raltazo.icareclient.http.PostJsonHandle;
import cn.raltazo.icareclient.util.AccountHelper;
import cn.raltazo.icareclient.util.ToastHelper;

import com.loopj.android.http.RequestParams;

public class LoginActivity extends BaseSwipeBackFragmentActivity {

    private Toolbar toolbar;

    @Override
    protected void init() {

        toolbar = findView(R.id.toolbar);

        toolbar.setVisibility(View.VISIBLE);

        TextView title = (TextView) toolbar.findViewById(R.id.tv_title);

        title.setVisibility(View.VISIBLE);

        title.setText("登录");

        setSupportActionBar(toolbar);

        setIvLeftOpt(R.drawable.my_backoff);

        setLeftOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });


        aq.id(R.id.bt_reg).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toActivity(RegActivity.class);

            }
        });


        aq.id(R.id.bt_login).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                login();

            }
        });


        aq.id(R.id.tv_forget_password).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                toActivity(ForgetPasswordActivity.class);

            }
        });


    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_login;
    }


    public void login(){

         String account = aq.id(R.id.et_account).getText().toString();
         String password = aq.id(R.id.et_password).getText().toString();

        // Empty input is rejected with a toast before any request is sent or the loading bar is
        // shown.
        if (account.isEmpty() || password.isEmpty()){

            toast("账号或密码不能为空");

        }else {

            showLoadBar("登录中","请稍候...");


            RequestParams param = new RequestParams();

            param.put("username",account);
            // Only the MD5 hash of the password is sent, the same way ForgetPasswordActivity sends
            // the new password.
            param.put("password", MD5.encryptMD5(password));

            AsyncHttp.post(mContext, HttpAPI.Login, param, new PostJsonHandle(mContext) {
                @Override
                public void onDo(int state, String info, String data) {
                    super.onDo(state, info, data);

                    // The bar is hidden here as well as in onFinish, so it is gone before the
                    // toast appears and the screen finishes.
                    hideLoadBar();

                    // The data payload is parsed into a UserBean and saved as the current account.
                    // Other screens read their request token from that account.
                    UserBean userBean = gson.fromJson(data, UserBean.class);

                    AccountHelper.setUser(userBean);


                    ToastHelper.showToast("登录成功", mContext);

                    // RESULT_OK tells a caller that started this screen for a result that the
                    // login succeeded.
                    setResult(RESULT_OK);

                    finish();

                }



                @Override
                public void onFinish() {
                    super.onFinish();

                    hideLoadBar();
                }
            });

        }


    }


}
