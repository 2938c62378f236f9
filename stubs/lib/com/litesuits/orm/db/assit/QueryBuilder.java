package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the LiteOrm stand-in: a query on one entity class with equality conditions.
 */
public class QueryBuilder<T> {
    private final Class<T> entity;
    private final List<String> columns = new ArrayList<String>();
    private final List<String> values = new ArrayList<String>();

    private QueryBuilder(Class<T> entity) {
        this.entity = entity;
    }

    public static <T> QueryBuilder<T> create(Class<T> entity) {
        return new QueryBuilder<T>(entity);
    }

    public QueryBuilder<T> whereEquals(String column, Object value) {
        columns.add(column);
        values.add(String.valueOf(value));
        return this;
    }

    public Class<T> getQueryClass() {
        return entity;
    }

    /** The WHERE clause with one ? per condition, or null without conditions. */
    public String getWhere() {
        if (columns.isEmpty()) {
            return null;
        }
        StringBuilder where = new StringBuilder();
        for (String column : columns) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append(column).append("=?");
        }
        return where.toString();
    }

    public String[] getWhereArgs() {
        return values.toArray(new String[values.size()]);
    }
}
