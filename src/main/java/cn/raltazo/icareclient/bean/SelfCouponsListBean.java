/*
 * Holds one coupon record as string fields plus a used flag, each behind a getter and setter with
 * no checks or conversion.
 */
package cn.raltazo.icareclient.bean;

public class SelfCouponsListBean extends BaseBean {
    private String coupon_sn;
    private String coupon_type;
    private String end;
    /**
     * False until set, and read through is_used() rather than a getter-style name.
     */
    private boolean is_used;
    /**
     * Kept as a String here, while OrderListBean keeps its service_type as an int.
     */
    private String service_type;
    private String start;
    /**
     * Start, end and voucher are stored exactly as assigned; nothing here parses dates or amounts.
     */
    private String voucher;

    public String getCoupon_sn() {
        return coupon_sn;
    }

    public void setCoupon_sn(String coupon_sn) {
        this.coupon_sn = coupon_sn;
    }

    public String getCoupon_type() {
        return coupon_type;
    }

    public void setCoupon_type(String coupon_type) {
        this.coupon_type = coupon_type;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public boolean is_used() {
        return is_used;
    }

    public void setIs_used(boolean is_used) {
        this.is_used = is_used;
    }

    public String getService_type() {
        return service_type;
    }

    public void setService_type(String service_type) {
        this.service_type = service_type;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getVoucher() {
        return voucher;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }
}
