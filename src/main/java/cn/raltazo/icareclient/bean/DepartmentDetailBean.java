/*
 * Holds the detail record of a whole care group, read from JSON with @SerializedName mapping
 * snake_case keys onto camelCase fields. Besides the group's own text fields and availability
 * flags, it carries its nurses as a list of NurseBean entries. Because it extends BaseBean,
 * toString writes the object back out as JSON using the annotated keys, so the output mirrors the
 * server's field names.
 */
package cn.raltazo.icareclient.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 整体开护理组详细信息
 */
public class DepartmentDetailBean extends BaseBean implements Serializable {
	/**
	 * Kept as a String here while the averaged star value below is an int, so a caller comparing
	 * the two must convert one of them.
	 */
	private String star;
	private String thumb;
	private String hid;
	private String price;
	private String name;
	private String id;
	private String introduce;
	private String service;
	private String hospital;
	/**
	 * Filled from the JSON array under "nurse"; Java serialization of this bean also writes this
	 * list, so each element must itself be serializable or writeObject fails with
	 * NotSerializableException.
	 */
	private List<NurseBean> nurse;
	/**
	 * Read from is_collect; the int collectId below comes from a separate key, so the two are set
	 * independently and nothing here keeps them consistent.
	 */
	@SerializedName("is_collect")
	private boolean isCollect;
	@SerializedName("collect_id")
	private int collectId;
	/** 识别-是否可用 */
	@SerializedName("identify_available")
	private boolean identifyAvailable;
	/** 进院-是否可用 */
	@SerializedName("entry_available")
	private boolean entryAvailable;
	/** 护理员培训-是否可用 */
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

	public int getCommentAvgStar() {
		return commentAvgStar;
	}

	public void setCommentAvgStar(int commentAvgStar) {
		this.commentAvgStar = commentAvgStar;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
	
	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getService() {
		return service;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getHospital() {
		return hospital;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getStar() {
		return star;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getThumb() {
		return thumb;
	}

	public void setHid(String hid) {
		this.hid = hid;
	}

	public String getHid() {
		return hid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setIsCollect(boolean isCollect) {
		this.isCollect = isCollect;
	}

	/**
	 * Named getIsCollect rather than isCollect, so bean tools see the property as isCollect.
	 */
	public boolean getIsCollect() {
		return isCollect;
	}

	/**
	 * 设置收藏ID
	 * 
	 * @param collectId
	 */
	public void setCollectId(int collectId) {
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

	/** 护理员培训-是否可用 */
	public void setTrainAvailable(boolean trainAvailable) {
		this.trainAvailable = trainAvailable;
	}

	public boolean getTrainAvailable() {
		return trainAvailable;
	}
	
	/**
	 * Stores the list reference as passed, so later changes to that list show through getNurse.
	 */
	public void setNurse(List<NurseBean> nurse) {
		this.nurse = nurse;
	}
	
	public List<NurseBean> getNurse() {
		return nurse;
	}

	/**
	 * 设置评论数
	 * @param commentNum
	 */
	public void setCommentNum(int commentNum) {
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
		this.commentAvg=commentAvg;
	}

	/**
	 * 获取平均评分
	 * @return
	 */
	public int getCommentAvg() {
		return commentAvg;
	}

}
