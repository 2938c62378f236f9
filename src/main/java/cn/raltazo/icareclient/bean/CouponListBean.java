package cn.raltazo.icareclient.bean;

import cn.raltazo.icareclient.adapter.AdapterModel;

/**
 * 可领取的优惠券列表项
 */
public class CouponListBean extends BaseBean implements AdapterModel {
    /**
     * An int, unlike MyCouponBean's String id, since it is passed to requestGetCoupon(int).
     */
    private int id;
    private String name;
    private String voucher;
    /** 1 通用, 2 医院陪护, 3 居家陪护 */
    private int type;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVoucher() {
        return voucher;
    }

    public int getType() {
        return type;
    }

    @Override
    public int getDataTypeCount() {
        return 1;
    }

    @Override
    public Object getDataType() {
        // All coupon rows share one layout whatever their type field; getType is not the row type.
        return null;
    }
}
