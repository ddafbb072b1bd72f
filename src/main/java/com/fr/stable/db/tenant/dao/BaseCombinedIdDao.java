/*
 * Generic data access for entities keyed by a CombinedId, where each method forwards to the
 * injected DAOSession along with the subclass's entity class. Lookups and removals take a plain
 * string id, and when TenantInterceptor is registered it turns that id into an id plus
 * current-tenant key. The lookup, query and removal methods first call checkEntityClass, which
 * fails while getEntityClass returns null, so subclasses must override it.
 */
package com.fr.stable.db.tenant.dao;

import com.fr.stable.db.dao.DAO;
import com.fr.stable.db.session.DAOSession;
import com.fr.stable.db.tenant.BaseCombinedIdEntity;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.List;
import java.util.Map;

public abstract class BaseCombinedIdDao<T extends BaseCombinedIdEntity> implements DAO<T> {

    private DAOSession session;

    public BaseCombinedIdDao(DAOSession session) {
        this.session = session;
    }

    @Override
    public DAOSession getSession() {
        return session;
    }

    /**
     *
     * 继承类 需要实现获取T的Class类型
     *
     * @return entity class
     */
    protected Class<T> getEntityClass() {
        return null;
    }

    @Override
    public void add(T entity) throws Exception {
        getSession().persist(entity);
    }

    @Override
    public T getById(String id) throws Exception {
        checkEntityClass();
        return (T) getSession().getById(id, getEntityClass());
    }

    @Override
    public void update(T entity) throws Exception {
        getSession().merge(entity);
    }

    @Override
    public void update(Map<String, Object> target, QueryCondition queryCondition) throws Exception {
        getSession().update(target, queryCondition, getEntityClass());
    }

    @Override
    public void remove(String id) throws Exception {
        checkEntityClass();
        // Removal by id is written as an eq restriction on the plain column "id". For combined-key
        // entities the interceptor renames it to combinedId.id and prepends a tenant restriction
        // when a tenant is current.
        QueryCondition queryCondition = QueryFactory.create().addRestriction(RestrictionFactory.eq("id", id));
        getSession().remove(queryCondition, getEntityClass());
    }

    @Override
    public void remove(QueryCondition condition) throws Exception {
        checkEntityClass();
        getSession().remove(condition, getEntityClass());
    }

    @Override
    public List<T> find(QueryCondition condition) throws Exception {
        checkEntityClass();
        return getSession().find(condition, getEntityClass());
    }

    @Override
    public T findOne(QueryCondition condition) throws Exception {
        checkEntityClass();
        return (T) getSession().findOne(condition, getEntityClass());
    }

    @Override
    public DataList<T> findWithTotalCount(QueryCondition condition) throws Exception {
        checkEntityClass();
        return getSession().findWithTotalCount(condition, getEntityClass());
    }

    @Override
    public long count(QueryCondition condition) throws Exception {
        checkEntityClass();
        return getSession().count(condition, getEntityClass());
    }

    @Override
    public List<Object> findInProjection(QueryCondition queryCondition, String... properties) throws Exception {
        checkEntityClass();
        return getSession().findInProjection(queryCondition, getEntityClass(), properties);
    }

    @Override
    public List<Object> findInProjection(QueryCondition queryCondition, DataColumn... dataColumns) throws Exception {
        checkEntityClass();
        return getSession().findInProjection(queryCondition, getEntityClass(), dataColumns);
    }

    @Override
    public void addOrUpdate(T t) throws Exception {
        // Uses update only when getById finds the id, and for combined keys that lookup is scoped
        // to the current tenant or "default". A null entity or a miss goes to add.
        if (t != null && getById(t.getId()) != null) {
            update(t);
        } else {
            add(t);
        }
    }

    private void checkEntityClass() {
        // Thrown as an Error rather than an Exception, so callers catching Exception from these
        // DAO methods do not absorb it.
        if (getEntityClass() == null) {
            throw new AssertionError("entity class is null, see introduction of BaseDAO#getEntityClass()");
        }
    }
}
