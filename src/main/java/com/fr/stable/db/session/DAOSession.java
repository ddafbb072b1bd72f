package com.fr.stable.db.session;

import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.DataList;

import java.util.List;
import java.util.Map;

/**
 * Entity operations on the session that the calling thread opened; each throws when the thread
 * has no open session.
 */
public interface DAOSession {

    void persist(Object object) throws Exception;

    /**
     * Refuses a condition without restriction.
     */
    <T> void remove(QueryCondition condition, Class<T> clazz) throws Exception;

    /**
     * A null condition selects every row.
     */
    <T> List<T> find(QueryCondition condition, Class<T> clazz) throws Exception;

    <T> List<Object> findInProjection(QueryCondition condition, Class<T> clazz, String... names) throws Exception;

    <T> List<Object> findInProjection(QueryCondition condition, Class<T> clazz, DataColumn... columns) throws Exception;

    /**
     * Refuses a condition without restriction.
     */
    <T> T findOne(QueryCondition condition, Class<T> clazz) throws Exception;

    <T> DataList<T> findWithTotalCount(QueryCondition condition, Class<T> clazz) throws Exception;

    <T> T getById(String id, Class<T> clazz) throws Exception;

    <T> void merge(T object) throws Exception;

    /**
     * Refuses a condition without restriction.
     */
    <T> void update(Map<String, Object> settings, QueryCondition condition, Class<T> clazz) throws Exception;

    <T> long count(QueryCondition condition, Class<T> clazz) throws Exception;
}
