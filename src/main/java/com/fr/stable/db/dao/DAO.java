package com.fr.stable.db.dao;

import com.fr.stable.db.session.DAOSession;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.DataList;

import java.util.List;
import java.util.Map;

/**
 * Data access for one entity class, through the session of the calling thread.
 */
public interface DAO<T> {

    DAOSession getSession();

    void add(T entity) throws Exception;

    /**
     * Null when no row has the id.
     */
    T getById(String id) throws Exception;

    void update(T entity) throws Exception;

    /**
     * Sets the given properties on every row matching the condition, which must restrict.
     */
    void update(Map<String, Object> data, QueryCondition whereCondition) throws Exception;

    void remove(String id) throws Exception;

    /**
     * Removes every row matching the condition, which must restrict.
     */
    void remove(QueryCondition whereCondition) throws Exception;

    List<T> find(QueryCondition condition) throws Exception;

    /**
     * The first matching row or null; the condition must restrict.
     */
    T findOne(QueryCondition condition) throws Exception;

    /**
     * The page the condition asks for, with the number of all matching rows.
     */
    DataList<T> findWithTotalCount(QueryCondition condition) throws Exception;

    long count(QueryCondition condition) throws Exception;

    /**
     * The given properties of matching rows: one value per row for one property, else arrays.
     */
    List<Object> findInProjection(QueryCondition condition, String... columns) throws Exception;

    List<Object> findInProjection(QueryCondition condition, DataColumn... columns) throws Exception;

    /**
     * Adds the entity when its id is new, otherwise updates the stored row.
     */
    void addOrUpdate(T entity) throws Exception;
}
