package com.fr.stable.db.util;

import java.util.List;

/**
 * An HQL statement with the values of its placeholders ?0, ?1, ... in order.
 */
public class QueryInfo {

    private final String hql;
    private final List<Object> parameters;

    public QueryInfo(String hql, List<Object> parameters) {
        this.hql = hql;
        this.parameters = parameters;
    }

    public String getHql() {
        return hql;
    }

    public List<Object> getParameters() {
        return parameters;
    }
}
