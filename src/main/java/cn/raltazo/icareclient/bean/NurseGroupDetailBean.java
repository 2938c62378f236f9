/*
 * Holds a care group's detail record, with fields named exactly as the JSON keys, so no
 * @SerializedName is needed. Unlike the camelCase beans, collect_id, comment_avg and comment_num
 * are Strings here, and the group's members come as a list of the inner Nurse type. Extending
 * BaseBean makes toString print the record as JSON under the same snake_case names.
 */
package cn.raltazo.icareclient.bean;

import java.util.ArrayList;

/**
 * 护理组详情实体类
 */
public class NurseGroupDetailBean extends BaseBean {

	private String avg_age;
	private String avg_seniority;
	/**
	 * A String here, not an int as in the other detail beans, so a numeric comparison needs
	 * parsing first.
	 */
	private String collect_id;
	private String comment_avg;
	private String comment_num;
	private String department;
	private boolean entry_available;
	private String hospital;
	/**
	 * id is an int while fields such as price stay Strings; a missing id leaves 0.
	 */
	private int id;
	private boolean identify_available;
	private String introduce;
	private boolean is_collect;
	/**
	 * Declared as the concrete ArrayList, so setNurse accepts only an ArrayList and not any List.
	 */
	private ArrayList<Nurse> nurse;
	private String population;
	private String price;
	private String service;
	private String service_volume;
	/**
	 * The group's star is an int while each Nurse star is a String.
	 */
	private int star;
	private boolean train_available;

	public String getAvg_age() {
		return avg_age;
	}

	public void setAvg_age(String avg_age) {
		this.avg_age = avg_age;
	}

	public String getAvg_seniority() {
		return avg_seniority;
	}

	public void setAvg_seniority(String avg_seniority) {
		this.avg_seniority = avg_seniority;
	}

	public String getCollect_id() {
		return collect_id;
	}

	public void setCollect_id(String collect_id) {
		this.collect_id = collect_id;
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

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public boolean isEntry_available() {
		return entry_available;
	}

	public void setEntry_available(boolean entry_available) {
		this.entry_available = entry_available;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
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

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public boolean is_collect() {
		return is_collect;
	}

	public void setIs_collect(boolean is_collect) {
		this.is_collect = is_collect;
	}

	public ArrayList<Nurse> getNurse() {
		return nurse;
	}

	/**
	 * Keeps the list passed in, so later changes to it show through getNurse.
	 */
	public void setNurse(ArrayList<Nurse> nurse) {
		this.nurse = nurse;
	}

	public String getPopulation() {
		return population;
	}

	public void setPopulation(String population) {
		this.population = population;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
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

	/**
	 * Non-static inner class, so each instance holds a reference to an enclosing
	 * NurseGroupDetailBean, and code outside must create one with outer.new Nurse(). Its age and
	 * seniority are Strings, unlike the int fields of NurseDetailBean.
	 */
	public class Nurse {
		/**
		 * Every field except id is a String, so numbers arrive as text and need parsing before any
		 * arithmetic.
		 */
		private String age;
		private int id;
		private String nickname;
		private String seniority;
		private String star;

		public String getAge() {
			return age;
		}

		public void setAge(String age) {
			this.age = age;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getSeniority() {
			return seniority;
		}

		public void setSeniority(String seniority) {
			this.seniority = seniority;
		}

		public String getStar() {
			return star;
		}

		public void setStar(String star) {
			this.star = star;
		}
	}
}
