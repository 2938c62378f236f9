package cn.raltazo.icareclient.bean;

/**
 * The signed-in user, as the server sends it on login, register and profile edit.
 */
public class UserBean extends BaseBean {
    private String token;
    private String thumb;
    private String nickname;
    private String address;
    /** 1 man, 2 woman */
    private int sex;

    public String getToken() {
        return token;
    }

    public String getThumb() {
        return thumb;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAddress() {
        return address;
    }

    /**
     * 1 or 2, unlike NurseBean where any value but 1 means woman; 0 if absent.
     */
    public int getSex() {
        return sex;
    }
}
