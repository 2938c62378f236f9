/*
 * Holds a nurse leader's detail record read from JSON, with @SerializedName mapping snake_case
 * keys such as birth_place and comment_avg_star onto camelCase fields. It mixes types by key: age,
 * seniority, sex and the comment figures are ints, while star, price and serviceVolume stay
 * Strings. Extending BaseBean makes toString print the object as JSON with the annotated keys, and
 * Serializable lets the whole bean go through Java serialization.
 */
package cn.raltazo.icareclient.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 护理组长详细信息
 */
public class NurseDetailBean extends BaseBean implements Serializable {
	private String star;
	private String thumb;
	private String hid;
	private String price;
	private String id;
	private String introduce;
	/**
	 * Changing the annotation changes which JSON key fills this field; renaming the Java field
	 * alone does not.
	 */
	@SerializedName("birth_place")
	private String birthPlace;
	private String service;
	private String hospital;
	/**
	 * Plain int from the sex key; no values are checked or mapped here, and a missing key leaves
	 * 0.
	 */
	private int sex;
	private String nickname;
	/**
	 * Read from is_busy and exposed as getIsBusy and setIsBusy.
	 */
	@SerializedName("is_busy")
	private boolean isBusy;
	@SerializedName("is_collect")
	private boolean isCollect;
	@SerializedName("collect_id")
	private int collectId;
	/**
	 * Kept as a String even though the other counts in this bean are ints.
	 */
	@SerializedName("service_volume")
	private String serviceVolume;
	/**
	 * age and seniority use their JSON keys as they stand and default to 0 when absent.
	 */
	private int age;
	private int seniority;
	/** 识别-是否可用 */
	@SerializedName("identify_available")
	private boolean identifyAvailable;
	/** 进院-是否可用 */
	@SerializedName("entry_available")
	private boolean entryAvailable;
	/** 家庭培训-是否可用 */
	@SerializedName("train_available")
	private boolean trainAvailable;
	/**评论数*/
	@SerializedName("comment_num")
	private int commentNum;
	/**平均评分*/
	@SerializedName("comment_avg")
	private int commentAvg;
	/**平均评星*/
	@SerializedName("comment_avg_star")
	private int commentAvgStar;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getStar() {
		return star;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}
	
	public void setServiceVolume(String serviceVolume) {
		this.serviceVolume = serviceVolume;
	}
	
	public String getServiceVolume() {
		return serviceVolume;
	}

	public void setBirthPlace(String birthPlace) {
		this.birthPlace = birthPlace;
	}

	public String getBirthPlace() {
		return birthPlace;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getService() {
		return service;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getSex() {
		return sex;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getThumb() {
		return thumb;
	}

	public void setIsBusy(boolean isBusy) {
		this.isBusy = isBusy;
	}

	public boolean getIsBusy() {
		return isBusy;
	}
	
	public void setHid(String hid) {
		this.hid = hid;
	}
	
	public String getHid() {
		return hid;
	}
	
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	
	public String getIntroduce() {
		return introduce;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getHospital() {
		return hospital;
	}

	/**
	 * isCollect and collectId come from separate keys and have separate setters; nothing here
	 * keeps them in step.
	 */
	public void setIsCollect(boolean isCollect) {
		this.isCollect = isCollect;
	}

	public boolean getIsCollect() {
		return isCollect;
	}

	/**
	 * 设置收藏ID
	 * 
	 * @param collectId
	 */
	public void setCollectId(int collectId) {
		// Stores the int as given; 0 is also the value left when collect_id is missing, so the two
		// cases look the same.
		this.collectId = collectId;
	}

	/**
	 * 获取收藏ID
	 * 
	 * @return
	 */
	public int getCollectId() {
		return collectId;
	}

	/** 年龄 */
	public void setAge(int age) {
		// Stores age with no range check; any int, negatives included, is accepted.
		this.age = age;
	}

	public int getAge() {
		return age;
	}

	/** 资历 */
	public void setSeniority(int seniority) {
		this.seniority = seniority;
	}

	public int getSeniority() {
		return seniority;
	}

	/** 识别-是否可用 */
	public void setIdentifyAvailable(boolean identifyAvailable) {
		this.identifyAvailable = identifyAvailable;
	}

	public boolean getIdentifyAvailable() {
		return identifyAvailable;
	}

	/** 进院-是否可用 */
	public void setEntryAvailable(boolean entryAvailable) {
		this.entryAvailable = entryAvailable;
	}

	public boolean getEntryAvailable() {
		return entryAvailable;
	}

	/** 家庭培训-是否可用 */
	public void setTrainAvailable(boolean trainAvailable) {
		this.trainAvailable = trainAvailable;
	}

	public boolean getTrainAvailable() {
		return trainAvailable;
	}

	/**
	 * 设置评论数
	 * @param commentNum
	 */
	public void setCommentNum(int commentNum) {
        // Set here or by Gson from comment_num; nothing derives it from other fields.
        this.commentNum=commentNum;
    }

	/**
	 * 获取评论数
	 * @return
     */
    public int getCommentNum() {
        return commentNum;
    }

	/**
	 * 设置平均评分
	 * @param commentAvg
     */
	public void setCommentAvg(int commentAvg) {
        // Held as an int, so Gson rejects a fractional comment_avg with an error rather than
        // rounding it.
        this.commentAvg=commentAvg;
    }

	/**
	 * 获取平均评分
	 * @return
     */
    public int getCommentAvg() {
        return commentAvg;
    }

	/**
	 * 设置平均评星
	 * @param commentAvgStar
     */
	public void setCommentAvgStar(int commentAvgStar) {
        this.commentAvgStar=commentAvgStar;
    }

	/**
	 * 获取平均评星
	 * @return
     */
    public int getCommentAvgStar() {
        return commentAvgStar;
    }
}
