package cn.raltazo.icareclient.bean;

/**
 * 一对一护士列表项：护士信息加上 id、价格和是否忙碌
 */
public class One2OneListBean extends NurseBean {
    private int id;
    /**
     * A string such as "120.50", split on the dot for display.
     */
    private String price;
    /**
     * Named like its JSON key, since Gson matches keys to field names.
     */
    private boolean is_busy;

    public int getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public boolean is_busy() {
        return is_busy;
    }

    /**
     * The list row's name for isValidated.
     */
    public boolean is_validated() {
        return isValidated();
    }
}
