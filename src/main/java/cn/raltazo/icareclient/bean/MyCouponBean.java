/*
 * Holds one coupon record for display through an adapter, with fields named exactly as the JSON
 * keys. It adds the AdapterModel methods, which here report no data types.
 */
package cn.raltazo.icareclient.bean;

import cn.raltazo.icareclient.adapter.AdapterModel;

import java.io.Serializable;

/**
 * 优惠券适配器的实体类
 *
 */
@SuppressWarnings("serial")
public class MyCouponBean extends BaseBean implements Serializable,
												AdapterModel{

	/**
	 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding or
	 * removing fields breaks reading instances serialized before the change.
	 */
	private String coupon_sn;
	private int coupon_type;
	private String end;
	private boolean is_used;
	private int service_type;
	private String start;
	private String voucher;
	private String id;
	private String name;
	private int type;

	public String getCoupon_sn() {
		return coupon_sn;
	}

	public void setCoupon_sn(String coupon_sn) {
		this.coupon_sn = coupon_sn;
	}

	public int getCoupon_type() {
		return coupon_type;
	}

	public void setCoupon_type(int coupon_type) {
		this.coupon_type = coupon_type;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	/**
	 * Returns the is_used field; this accessor keeps the field name instead of the getX form used
	 * by the others.
	 */
	public boolean is_used() {
		return is_used;
	}

	public void setIs_used(boolean is_used) {
		this.is_used = is_used;
	}

	public int getService_type() {
		return service_type;
	}

	public void setService_type(int service_type) {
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}



	/**
	 * Returns 0 for every coupon, whatever its fields hold.
	 */
	@Override
	public int getDataTypeCount() {
		return 0;
	}

	/**
	 * Returns null, so adapter code reading the data type gets no value from a coupon.
	 */
	@Override
	public Object getDataType() {
		return null;
	}
}
