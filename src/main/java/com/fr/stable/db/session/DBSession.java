/*
 * Declares the operations of one database session: transaction control, persisting and deleting,
 * building Hibernate queries from a QueryCondition, lookup by id, merging, flushing and clearing.
 * DAOSessionStore calls these on the session stored for the current thread, and SessionManager's
 * inner DBSessionImpl implements them over a Hibernate Session.
 */
package com.fr.stable.db.session;

import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.jdbc.Work;

import java.io.Serializable;
import java.util.Map;

public interface DBSession {
    /**
     * 为当前session开启事务
     */
    void beginTransaction();

    /**
     * 为当前Session提交事务
     */
    void commitTransaction();

    /**
     * 为当前Session回滚事务
     */
    void rollbackTransaction();

    void persist(Object object) throws Exception;

    void delete(Object object) throws Exception;

    Criteria createHibernateCriteria(Class clazz) throws Exception;

    /**
     * 请尽量使用 {@link #createHibernateSelect(Class, QueryCondition, DataColumn...)}
     */
    @Deprecated
    Query createHibernateQuery(String sql) throws Exception;

    /**
     * DAOSessionStore passes no columns to get entity lists, named columns for projections, and
     * the row-count column for counts.
     */
    Query createHibernateSelect(Class clazz, QueryCondition queryCondition, DataColumn... columns) throws Exception;

    Query createHibernateDelete(Class clazz, QueryCondition queryCondition) throws Exception;

    Query createUpdateQuery(Class clazz, QueryCondition queryCondition, Map<String, Object> attributes) throws Exception;

    <T> T findOneById(Class<T> clazz, Serializable id) throws Exception;

    Object merge(Object obj) throws Exception;

    boolean isOpen();

    void closeSession();

    /**
     * 请意识到这个接口在Hibernate升级可能会失效，请谨慎使用
     */
    void doWork(Work work);

    void clear();

    void flush();
}
