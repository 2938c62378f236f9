/*
 * Carries detail fields for one service entry. Gson's @SerializedName maps the snake_case JSON
 * keys, such as comment_num and is_collect, onto the camelCase fields. Fields without the
 * annotation are matched by their own names, and every field has a plain getter and setter.
 */
package cn.raltazo.icareclient.bean;

import com.google.gson.annotations.SerializedName;

public class RecoveryServerDetailBean extends BaseBean {
    private String id;
    private String star;
    private String service;
    private String promise;
    /**
     * Counts and averages are ints, so a fractional JSON number for these keys makes Gson's int
     * parsing fail rather than round.
     */
    @SerializedName("comment_num")
    private int commentNum;
    @SerializedName("comment_avg")
    private int commentAvg;
    @SerializedName("comment_avg_star")
    private int commentAvgStar;
    /**
     * Defaults to false when the key is absent, and is read through getIsCollect rather than an
     * is-prefixed getter.
     */
    @SerializedName("is_collect")
    private boolean isCollect;
    /**
     * Stays 0 when the key is absent, so a stored 0 cannot be told apart from a missing value.
     */
    @SerializedName("collect_id")
    private int collectId;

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

    public void setIsCollect(boolean isCollect) {
        this.isCollect = isCollect;
    }

    public boolean getIsCollect() {
        return isCollect;
    }

    public int getCollectId() {
        return collectId;
    }

    public void setCollectId(int collectId) {
        this.collectId = collectId;
    }
}
