/*
 * Extends Hibernate's Interceptor with hooks that may replace a lookup id, a Criteria, a Query or
 * a QueryCondition before it is used.
 */
package com.fr.stable.db.extra.interceptor;

import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import org.hibernate.Criteria;
import org.hibernate.Interceptor;
import org.hibernate.Query;

import java.io.Serializable;

public interface DBInterceptor extends Interceptor {

    Serializable onGetById(Class clazz, Serializable id);

    Criteria onCreateCriteria(Criteria source);

    Query onCreateQuery(Query source);

    QueryCondition onCreateQuery(Class clazz, QueryCondition condition, DataColumn[] preGroupColumns);
}
