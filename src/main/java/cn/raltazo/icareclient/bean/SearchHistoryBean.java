/*
 * One saved hospital search keyword, built empty or from a keyword. Two beans with the same
 * keyword, or both with none, are equal and share a hash code, so sets and list lookups treat a
 * repeated search as one entry. It reports one data type and a null type object.
 */
package cn.raltazo.icareclient.bean;

import cn.raltazo.icareclient.adapter.AdapterModel;

/**
 * 医院搜索历史的一条关键字
 */
public class SearchHistoryBean extends BaseBean implements AdapterModel {
    private String keyword;

    public SearchHistoryBean() {
    }

    public SearchHistoryBean(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * Equal by keyword, so the history does not store the same search twice.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SearchHistoryBean)) {
            return false;
        }
        String other = ((SearchHistoryBean) o).keyword;
        return keyword == null ? other == null : keyword.equals(other);
    }

    @Override
    public int hashCode() {
        // A null keyword hashes to 0, which matches equals treating two null keywords as equal.
        return keyword == null ? 0 : keyword.hashCode();
    }

    @Override
    public int getDataTypeCount() {
        return 1;
    }

    @Override
    public Object getDataType() {
        return null;
    }
}
