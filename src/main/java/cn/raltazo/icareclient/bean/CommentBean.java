/*
 * Holds one user comment for a list row: nickname, content, time and thumb, all read-only strings.
 */
package cn.raltazo.icareclient.bean;

import cn.raltazo.icareclient.adapter.AdapterModel;

/**
 * 用户评价列表项
 */
public class CommentBean extends BaseBean implements AdapterModel {
    private String nickname;
    private String content;
    private String time;
    private String thumb;

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getThumb() {
        return thumb;
    }

    @Override
    public int getDataTypeCount() {
        return 1;
    }

    @Override
    public Object getDataType() {
        // Null for every comment, so CommonRcvAdapter maps these rows to view type 0 when they are
        // the list's first data type.
        return null;
    }
}
