package com.fr.stable.db.extra.interceptor.impl;

import com.fr.stable.db.extra.interceptor.DBInterceptor;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import org.hibernate.Criteria;
import org.hibernate.EmptyInterceptor;
import org.hibernate.Query;

import java.io.Serializable;

/**
 * An interceptor that changes nothing; a base for interceptors that change a few things.
 */
public class EmptyDBInterceptor extends EmptyInterceptor implements DBInterceptor {

    public static final EmptyDBInterceptor INSTANCE = new EmptyDBInterceptor();

    protected EmptyDBInterceptor() {
    }

    @Override
    public Serializable onGetById(Class clazz, Serializable id) {
        return id;
    }

    @Override
    public Criteria onCreateCriteria(Criteria source) {
        return source;
    }

    @Override
    public Query onCreateQuery(Query source) {
        return source;
    }

    @Override
    public QueryCondition onCreateQuery(Class clazz, QueryCondition condition, DataColumn[] preGroupColumns) {
        return condition;
    }
}
