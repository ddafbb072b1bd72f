/*
 * Generic data-access base that forwards each operation to the DAOSession given at construction,
 * passing the entity class a subclass supplies. Lookups, removals and queries check that class
 * first, so subclasses must override getEntityClass; add and the merge-based update work on the
 * entity object alone.
 */
package com.fr.stable.db.dao;

import com.fr.stable.db.entity.BaseEntity;
import com.fr.stable.db.session.DAOSession;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.List;
import java.util.Map;

/**
 * DAO的基类的封装实现 DAO对数据库的抽象,
 */
public abstract class BaseDAO<T extends BaseEntity> implements DAO<T> {

    private DAOSession session;

    public BaseDAO(DAOSession session) {
        this.session = session;
    }

    /**
     * 获取会话 子类在此基础上做不同级别的抽象.
     *
     * @return Session
     */
    public DAOSession getSession() {
        return this.session;
    }

    /**
     * Returning null makes every method that calls checkEntityClass throw an AssertionError;
     * subclasses override this with their entity type.
     */
    protected Class<T> getEntityClass() {
        // should NOT return null
        return null;
    }

    @Override
    public void add(T entity) throws Exception {
        getSession().persist(entity);
    }

    public T getById(String id) throws Exception {
        checkEntityClass();
        return (T) getSession().getById(id, getEntityClass());
    }

    public void update(T entity) throws Exception {
        getSession().merge(entity);
    }

    public void update(Map<String, Object> data, QueryCondition whereCondition) throws Exception {
        getSession().update(data, whereCondition, getEntityClass());
    }


    public void remove(String id) throws Exception {
        checkEntityClass();
        // Deletes through a condition of id equal to the given value, without loading the entity
        // first.
        getSession().remove(QueryFactory.create().addRestriction(RestrictionFactory.eq("id", id)), getEntityClass());
    }

    public void remove(QueryCondition whereCondition) throws Exception {
        checkEntityClass();
        getSession().remove(whereCondition, getEntityClass());
    }

    public List<T> find(QueryCondition condition) throws Exception {
        checkEntityClass();
        return getSession().find(condition, getEntityClass());
    }

    public T findOne(QueryCondition condition) throws Exception {
        checkEntityClass();
        return (T) getSession().findOne(condition, getEntityClass());
    }

    public DataList<T> findWithTotalCount(QueryCondition condition) throws Exception {
        checkEntityClass();
        return getSession().findWithTotalCount(condition, getEntityClass());
    }

    public long count(QueryCondition condition) throws Exception {
        checkEntityClass();
        return getSession().count(condition, getEntityClass());
    }

    public List<Object> findInProjection(QueryCondition condition, String... columns) throws Exception {
        checkEntityClass();
        return getSession().findInProjection(condition, getEntityClass(), columns);
    }

    public List<Object> findInProjection(QueryCondition condition, DataColumn... columns) throws Exception {
        checkEntityClass();
        return getSession().findInProjection(condition, getEntityClass(), columns);
    }

    /**
     * Looks the entity up by id first: no stored row means persist, an existing row means merge.
     * For a non-null entity the lookup needs the entity class, so this also throws when
     * getEntityClass is not overridden.
     */
    public void addOrUpdate(T entity) throws Exception {
        if (entity == null || getById(entity.getId()) == null) {
            add(entity);
        } else {
            update(entity);
        }
    }

    /**
     * AssertionError is an Error, so it passes through catch blocks that handle only Exception.
     */
    private void checkEntityClass() {
        if (this.getEntityClass() == null) {
            throw new AssertionError("entity class is null, see introduction of BaseDAO#getEntityClass()");
        }
    }
}
