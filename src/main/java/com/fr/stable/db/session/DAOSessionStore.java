/*
 * Keeps one DBSession per thread for each DBProvider and exposes it through a TransactionProvider
 * and a DAOSession. A static map gives every DBProvider one ThreadLocal, shared by all stores
 * built for that provider, so a session opened through one store is seen by the others on the same
 * thread. The expected order is openSession or openSessionWithBatch, then transaction and DAO
 * calls, then closeSession. DAO calls throw IllegalAccessException when the thread holds no open
 * session, while the transaction calls quietly do nothing. closeSession empties the thread's slot
 * and invalidates the provider's local SessionCache.
 */
package com.fr.stable.db.session;

import com.fr.stable.db.DBProvider;
import com.fr.stable.db.cache.SessionCache;
import com.fr.stable.db.transaction.TransactionProvider;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.DataList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 使用ThreadLocal管理DAOSession
 * 实现事务的开启，回滚和提交
 */
public class DAOSessionStore implements TransactionProvider {
    /**
     * Only the constructor writes this map, under the class lock, and no entry is ever removed;
     * every other method reads it without locking and relies on the constructor having registered
     * dbProvider.
     */
    private static Map<DBProvider, ThreadLocal<DBSession>> localSessionMap = new HashMap<DBProvider, ThreadLocal<DBSession>>();
    private DBProvider dbProvider;

    public DAOSessionStore(DBProvider dbProvider) {
        this.dbProvider = dbProvider;
        // Locking on the class makes the check-then-put atomic across stores built concurrently,
        // so two stores for one provider share a single ThreadLocal instead of one replacing the
        // other.
        synchronized (DAOSessionStore.class) {
            if (localSessionMap.get(dbProvider) == null) {
                localSessionMap.put(dbProvider, new ThreadLocal<DBSession>());
            }
        }
    }

    @Override
    public void beginTransaction() {
        // With no session, or a closed one, the transaction calls return without error, unlike the
        // DAO operations below.
        DBSession session = localSessionMap.get(dbProvider).get();
        if (session != null && session.isOpen()) {
            session.beginTransaction();
        }
    }

    @Override
    public void commitTransaction() {
        DBSession session = localSessionMap.get(dbProvider).get();
        if (session != null && session.isOpen()) {
            session.commitTransaction();
        }
    }

    @Override
    public void rollbackTransaction() {
        DBSession session = localSessionMap.get(dbProvider).get();
        if (session != null && session.isOpen()) {
            session.rollbackTransaction();
        }
    }

    /**
     * Each operation looks up the calling thread's session for this provider at call time, so this
     * one DAOSession instance serves every thread.
     */
    private DAOSession daoSession = new DAOSession() {
        @Override
        public void persist(Object object) throws Exception {
            DBSession session = localSessionMap.get(dbProvider).get();
            if (session == null || !session.isOpen()) {
                throw new IllegalAccessException("Call persist without open session");
            }
            session.persist(object);
        }

        @Override
        public <T> void remove(QueryCondition condition, Class<T> clazz) throws Exception {
            DBSession session = localSessionMap.get(dbProvider).get();
            if (session == null || !session.isOpen()) {
                throw new IllegalAccessException("Call remove without open session");
            }
            // A null condition, or one without a valid restriction, is refused so that a bulk
            // delete cannot reach every row.
            if (condition == null || !condition.isRestrictionValid()) {
                throw new IllegalArgumentException("Cannot execute delete without restriction");
            }
            // The bulk delete runs as a query that bypasses entities already loaded in the
            // session, so flush and clear afterwards drop in-memory copies that may no longer
            // match the database.
            session.createHibernateDelete(clazz, condition).executeUpdate();
            session.flush();
            session.clear();
        }

        @Override
        public <T> List<T> find(QueryCondition condition, Class<T> clazz) throws Exception {
            DBSession session = localSessionMap.get(dbProvider).get();
            if (session == null || !session.isOpen()) {
                throw new IllegalAccessException("Call find without open session");
            }
            // Unlike remove, find accepts a null condition and substitutes an empty one, so the
            // select runs without any restriction.
            if (condition == null) {
                condition = QueryFactory.create();
            }
            return session.createHibernateSelect(clazz, condition).list();
        }

        @Override
        public <T> List<Object> findInProjection(QueryCondition condition, Class<T> clazz, String... names) throws Exception {
            // Each name becomes a DataColumn with a null second argument before the call goes to
            // the DataColumn overload; an empty names array yields an empty column array.
            DataColumn[] dataColumns = new DataColumn[names.length];
            for (int i = 0; i < names.length; i++) {
                dataColumns[i] = new DataColumn(names[i], null);
            }
            return findInProjection(condition, clazz, dataColumns);
        }

        @Override
        public <T> List<Object> findInProjection(QueryCondition condition, Class<T> clazz, DataColumn... columns) throws Exception {
            DBSession session = localSessionMap.get(dbProvider).get();
            if (session == null || !session.isOpen()) {
                throw new IllegalAccessException("Call find without open session");
            }
            if (condition == null) {
                condition = QueryFactory.create();
            }
            return session.createHibernateSelect(clazz, condition, columns).list();
        }

        @Override
        public <T> T findOne(QueryCondition condition, Class<T> clazz) throws Exception {
            DBSession session = localSessionMap.get(dbProvider).get();
            if (session == null || !session.isOpen()) {
                throw new IllegalAccessException("Call find without open session");
            }
            if (condition == null || !condition.isRestrictionValid()) {
                throw new IllegalArgumentException("Cannot execute findOne without restriction");
            }
            // setMaxResults and setFirstResult overwrite any paging set while the query was built,
            // so a condition with skip 10 and count 5 still returns only the first matching row;
            // an empty list gives null.
            List<T> list = session.createHibernateSelect(clazz, condition).setMaxResults(1).setFirstResult(0).list();
            return list.isEmpty() ? null : list.get(0);
        }

        @Override
        public <T> DataList<T> findWithTotalCount(QueryCondition condition, Class<T> clazz) throws Exception {
            DBSession session = localSessionMap.get(dbProvider).get();
            if (session == null || !session.isOpen()) {
                throw new IllegalAccessException("Call find without open session");
            }
            if (condition == null) {
                throw new IllegalArgumentException("queryCondition is required");
            }
            List<T> list = session.createHibernateSelect(clazz, condition).list();
            // The count query keeps only the condition's restriction and drops its paging. With 53
            // matching rows and a page of 10, the list holds 10 rows while totalCount is 53.
            Long totalCount = (Long) session.createHibernateSelect(clazz,
                    QueryFactory.create().addRestriction(condition.getRestriction()),
                    DataColumn.rowsCountColumn()).uniqueResult();
            return new DataList<T>().list(list).totalCount(totalCount);
        }

        @Override
        public <T> T getById(String id, Class<T> clazz) throws Exception {
            DBSession session = localSessionMap.get(dbProvider).get();
            if (session == null || !session.isOpen()) {
                throw new IllegalAccessException("Call get without open session");
            }
            // A null id returns null without touching the session, but only after the open-session
            // check has passed.
            if (id == null) {
                return null;
            }
            return session.findOneById(clazz, id);
        }

        @Override
        public <T> void merge(T object) throws Exception {
            DBSession session = localSessionMap.get(dbProvider).get();
            if (session == null || !session.isOpen()) {
                throw new IllegalAccessException("Call merge without open session");
            }
            // A null object is skipped instead of being handed to merge.
            if (object != null) {
                session.merge(object);
            }
        }

        @Override
        public <T> void update(Map<String, Object> settings, QueryCondition condition, Class<T> clazz) throws Exception {
            DBSession session = localSessionMap.get(dbProvider).get();
            if (session == null || !session.isOpen()) {
                throw new IllegalAccessException("Call update without open session");
            }
            // The same guard as in remove: a bulk update needs a valid restriction, and the flush
            // and clear that follow serve the same purpose.
            if (condition == null || !condition.isRestrictionValid()) {
                throw new IllegalArgumentException("Cannot execute delete without restriction");
            }
            session.createUpdateQuery(clazz, condition, settings).executeUpdate();
            session.flush();
            session.clear();
        }

        @Override
        public <T> long count(QueryCondition condition, Class<T> clazz) throws Exception {
            DBSession session = localSessionMap.get(dbProvider).get();
            if (session == null || !session.isOpen()) {
                throw new IllegalAccessException("Call find without open session");
            }
            // Only the restriction is copied into a fresh condition, so paging on the caller's
            // condition cannot shrink the count; the Long from uniqueResult is unboxed on return.
            condition = condition == null
                    ? QueryFactory.create()
                    : QueryFactory.create().addRestriction(condition.getRestriction());
            return (Long) session.createHibernateSelect(clazz, condition, DataColumn.rowsCountColumn()).uniqueResult();
        }
    };

    public DAOSession getDAOSession() {
        return daoSession;
    }

    /**
     * 打开当前线程的DBSession
     *
     * @throws Exception
     */
    @Override
    public void openSession() throws Exception {
        // The check fails on any stored session, open or closed, so a thread must call
        // closeSession before it can open another.
        assertNoValidSession();
        localSessionMap.get(dbProvider).set(dbProvider.openSession());
    }

    /**
     * 打开当前线程的DBSession，操作模式为BATCH
     *
     * @throws Exception
     */
    @Override
    public void openSessionWithBatch() throws Exception {
        assertNoValidSession();
        localSessionMap.get(dbProvider).set(dbProvider.openSessionWithBatch());
    }

    @Override
    public void closeSession() {
        DBSession session = localSessionMap.get(dbProvider).get();
        if (session != null && session.isOpen()) {
            session.closeSession();
        }
        // The slot is removed and the cache invalidated even when nothing was stored or the
        // session was already closed, so repeated calls end in the same empty state.
        localSessionMap.get(dbProvider).remove();
        SessionCache.invalidateLocalCache(dbProvider);
    }

    private void assertNoValidSession() {
        if (localSessionMap.get(dbProvider).get() != null) {
            throw new RuntimeException("A db session of this thread is already exist");
        }
    }
}
