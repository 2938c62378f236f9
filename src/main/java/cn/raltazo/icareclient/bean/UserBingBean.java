/*
 * Read-only holder for the mobile number and email bound to the user's account.
 */
package cn.raltazo.icareclient.bean;

/**
 * 用户绑定的手机号和邮箱
 */
public class UserBingBean extends BaseBean {
    private String mobile;
    private String email;

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }
}
