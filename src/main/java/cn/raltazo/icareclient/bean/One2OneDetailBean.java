/*
 * Holds a one-to-one caregiver's detail record, with fields named exactly as the JSON keys, so no
 * @SerializedName is needed. It covers much the same data as the nurse detail bean but keeps age,
 * seniority and the comment figures as Strings, and star and id as ints. Extending BaseBean makes
 * toString print it as JSON under these snake_case names; it does not implement Serializable.
 */
package cn.raltazo.icareclient.bean;

/**
 * 1对1护理员详情实体类
 */
public class One2OneDetailBean extends  BaseBean{
	/**
	 * Text rather than a number, so callers sorting or filtering by age must parse it first.
	 */
	private String age;
	private String birth_place;
	private String comment_avg;
	private String comment_num;
	private boolean entry_available;
	private int id;
	private boolean identify_available;
	/**
	 * Exposed through is_busy() and setIs_busy, which keep the field name in the accessor.
	 */
	private boolean is_busy;
	private String nickname;
	private String price;
	private String seniority;
	private String service;
	private String service_volume;
	/**
	 * An int here, while the camelCase detail beans keep star as a String; a missing key leaves 0.
	 */
	private int star;
	private boolean train_available;

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getBirth_place() {
		return birth_place;
	}

	public void setBirth_place(String birth_place) {
		this.birth_place = birth_place;
	}

	public String getComment_avg() {
		return comment_avg;
	}

	public void setComment_avg(String comment_avg) {
		this.comment_avg = comment_avg;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public boolean isEntry_available() {
		return entry_available;
	}

	public void setEntry_available(boolean entry_available) {
		this.entry_available = entry_available;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isIdentify_available() {
		return identify_available;
	}

	public void setIdentify_available(boolean identify_available) {
		this.identify_available = identify_available;
	}

	public boolean is_busy() {
		return is_busy;
	}

	public void setIs_busy(boolean is_busy) {
		this.is_busy = is_busy;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSeniority() {
		return seniority;
	}

	public void setSeniority(String seniority) {
		this.seniority = seniority;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getService_volume() {
		return service_volume;
	}

	public void setService_volume(String service_volume) {
		this.service_volume = service_volume;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public boolean isTrain_available() {
		return train_available;
	}

	public void setTrain_available(boolean train_available) {
		this.train_available = train_available;
	}
}
