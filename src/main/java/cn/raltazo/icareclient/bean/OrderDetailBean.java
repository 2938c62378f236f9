/*
 * Holds one order's details read from JSON, mapping snake_case keys such as pay_sum and order_sn
 * to camelCase fields through @SerializedName, while order_status and is_commented keep their key
 * names as field names. Status, category, type and payment are plain ints with no mapping to
 * meanings here. Extending BaseBean makes toString print the order as JSON with the same keys.
 */
package cn.raltazo.icareclient.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 订单详细实体类
 */
public class OrderDetailBean extends BaseBean implements Serializable {

	/**
	 * Filled from appointment_id; renaming the Java field keeps the mapping, but changing the
	 * annotation changes the key that is read.
	 */
	@SerializedName("appointment_id")
	private String appointmentId;
	private String name;
	@SerializedName("service_desc")
	private String serviceDesc;// 服务描述
	private String start;// 开始时间
	@SerializedName("pay_sum")
	private String paySum;// 付款总计
	private String mobile;// 电话
	private String address;// 具体服务地址
	/**
	 * Read from the status key, separate from order_status below; both are stored as given and
	 * neither is derived from the other.
	 */
	private int status;// 处理订单状态
	private String time;// 下单时间
	@SerializedName("order_sn")
	private String orderSn;
	@SerializedName("service_category")
	private int serviceCategory;// 服务类别 Int
	@SerializedName("service_type")
	private int serviceType;// 服务类型 Int
	private String contacts;// 联系人
	private int payment;// 付款方式
	private String thumb;// 头像
	private String price;
	/**
	 * Has no annotation, so Gson uses the field name order_status as the key.
	 */
	private int order_status;
	private boolean is_commented;
	/**
	 * Read from is_cancelable; a missing key leaves false.
	 */
	@SerializedName("is_cancelable")
	private boolean isCancelable;

	public void setAppointmentId(String appointmentId) {
		this.appointmentId = appointmentId;
	}

	public String getAppointmentId() {
		return appointmentId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setServiceDesc(String serviceDesc) {
		this.serviceDesc = serviceDesc;
	}

	public String getServiceDesc() {
		return serviceDesc;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getStart() {
		return start;
	}

	public void setPaySum(String paySum) {
		this.paySum = paySum;
	}

	public String getPaySum() {
		return paySum;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobile() {
		return mobile;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	public void setOrderSn(String orderSn) {
		this.orderSn = orderSn;
	}

	public String getOrderSn() {
		return orderSn;
	}

	public void setServiceCategory(int serviceCategory) {
		this.serviceCategory = serviceCategory;
	}

	public int getServiceCategory() {
		return serviceCategory;
	}

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	public int getServiceType() {
		return serviceType;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public String getContacts() {
		return contacts;
	}

	/**
	 * Stores the payment code as given; no codes are checked here.
	 */
	public void setPayment(int payment) {
		this.payment = payment;
	}

	public int getPayment() {
		return payment;
	}
	
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	
	public String getThumb() {
		return thumb;
	}
	
	public void setPrice(String price) {
		this.price = price;
	}
	
	public String getPrice() {
		return price;
	}
	
	public void setIsCancelable(boolean isCancelable) {
		this.isCancelable = isCancelable;
	}
	
	/**
	 * getIsCancelable and isCancelable return the same field, so either can be used and both
	 * always agree.
	 */
	public boolean getIsCancelable() {
		return isCancelable;
	}

	public boolean isCancelable() {
		return isCancelable;
	}

	public int getOrder_status() {
		return order_status;
	}

	public void setOrder_status(int order_status) {
		this.order_status = order_status;
	}

	/**
	 * This accessor keeps the field name; a missing is_commented key leaves false.
	 */
	public boolean is_commented() {
		return is_commented;
	}

	public void setIs_commented(boolean is_commented) {
		this.is_commented = is_commented;
	}
}
