/*
 * Holds a companion's detail record as read from JSON, with @SerializedName mapping snake_case
 * keys such as comment_avg_star onto camelCase fields, and plain getters and setters around them.
 * It implements Serializable but does not extend BaseBean, so its toString is Object's default
 * rather than JSON.
 */
package cn.raltazo.icareclient.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 陪伴师详细信息
 */
public class CompanionDetailBean implements Serializable {
	private String star;
	/**
	 * Stays 0 when the key is absent, because Gson leaves unset primitives at their defaults; the
	 * same holds for the other int fields.
	 */
	@SerializedName("collect_id")
	private int collectId;
	@SerializedName("comment_num")
	private int commentNum;
	@SerializedName("comment_avg")
	private int commentAvg;
	@SerializedName("comment_avg_star")
	private int commentAvgStar;
	private String price;
	private String id;
	private String service;
	private String promise;
	/**
	 * Read from is_collect; its accessors are getIsCollect and setIsCollect rather than the
	 * isCollect form.
	 */
	@SerializedName("is_collect")
	private boolean isCollect;
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	public void setStar(String star) {
		this.star = star;
	}
	
	public String getStar() {
		return star;
	}
	
	public void setService(String service) {
		this.service = service;
	}
	
	public String getService() {
		return service;
	}
	
	public void setPromise(String promise) {
		this.promise = promise;
	}
	
	public String getPromise() {
		return promise;
	}
	
	public void setPrice(String price) {
		this.price = price;
	}
	
	public String getPrice() {
		return price;
	}
	
	public void setIsCollect(boolean isCollect) {
		this.isCollect = isCollect;
	}
	
	public boolean getIsCollect() {
		return isCollect;
	}
	
	public void setCollectId(int collectId) {
		this.collectId = collectId;
	}
	
	public int getCollectId() {
		return collectId;
	}
	
	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}
	
	public int getCommentNum() {
		return commentNum;
	}
	
	public void setCommentAvg(int commentAvg) {
		this.commentAvg = commentAvg;
	}
	
	public int getCommentAvg() {
		return commentAvg;
	}
	
	public void setCommentAvgStar(int commentAvgStar) {
		this.commentAvgStar = commentAvgStar;
	}
	
	public int getCommentAvgStar() {
		return commentAvgStar;
	}
}
