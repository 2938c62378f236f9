/*
 * Account-and-security screen with a back button that finishes, three rows that open the
 * change-password, bind-phone and bind-email screens, and two text views showing the bound phone
 * number and email. The bound values are fetched from HttpAPI.UserBindMsg with the user's token on
 * every onStart. They are fetched again from onActivityResult, so the values are refreshed after
 * returning from any of the three screens.
 */
package cn.raltazo.icareclient.ui.my;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.base.BaseSwipeBackFragmentActivity;
import cn.raltazo.icareclient.bean.UserBingBean;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.CachePolicy;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.HttpHandlerFactory;
import cn.raltazo.icareclient.http.Response;
import cn.raltazo.icareclient.util.AccountHelper;

import com.loopj.android.http.RequestParams;

public class AccountSafeActivity extends BaseSwipeBackFragmentActivity {
    private Toolbar toolbar;

    @Override
    protected void init() {
        toolbar = findView(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        TextView tv_title= (TextView) toolbar.findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("账户与安全");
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
    public void onStart() {
        super.onStart();
        // Fetching in onStart rather than in init makes the values update each time the screen
        // comes back to the foreground.
        initData();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_account_safe;
    }

    public void initView(){
        aq.id(R.id.layout_change_password).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(AccountSafeActivity.this,ChangePasswordActivity.class);
                // All three rows use request code 111. onActivityResult checks neither the code
                // nor the result, so any return triggers a refetch, including a cancelled one.
                startActivityForResult(intent,111);
            }
        });
        aq.id(R.id.layout_bind_phone).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(AccountSafeActivity.this,BindPhoneActivity.class);
                startActivityForResult(intent,111);
            }
        });
        aq.id(R.id.layout_bind_email).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(AccountSafeActivity.this,BindEmailActivity.class);
                startActivityForResult(intent,111);
            }
        });

    }

    @Override
    public void initData() {
        RequestParams params=new RequestParams();
        // Base parameters are added first and the token after them. AccountHelper.getUser() must
        // already hold a logged-in user, or this call fails.
        params=ApiRequester.getBaseParams(params);
        params.put("token", AccountHelper.getUser().getToken());

        ApiRequester.get(mContext , HttpAPI.UserBindMsg, params,
                HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
                    @Override
                    public void ondo(Response postResponse) {
                        // The response data is parsed into UserBingBean. Its mobile and email
                        // values are written straight into the two text views.
                        UserBingBean bean = gson.fromJson(postResponse.data, UserBingBean.class);
                        aq.id(R.id.tv_bind_phone).text(bean.getMobile());
                        aq.id(R.id.tv_bind_email).text(bean.getEmail());
                    }

                    @Override
                    public void onfail(Response response) {
                        // Failure and finish handling are left entirely to the base handler
                        // methods.
                        super.onfail(response);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                })
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads the bound phone and email after a child screen closes, whatever the request or
        // result code.
        initData();
    }
}
