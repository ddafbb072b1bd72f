/*
 * Merges several DBInterceptors into one, so a single Hibernate interceptor slot can serve them
 * all. The combined object calls its members in array order, and how results merge depends on the
 * hook: transforming hooks pipe each member's output into the next, boolean hooks OR the answers
 * while still calling every member, lookup hooks stop at the first non-null answer, and
 * notification hooks just call every member. With an empty array a hook returns its input
 * unchanged, false or null, or does nothing.
 */
package com.fr.stable.db.extra.interceptor;

import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import org.hibernate.CallbackException;
import org.hibernate.Criteria;
import org.hibernate.EntityMode;
import org.hibernate.Query;
import org.hibernate.Transaction;
import org.hibernate.type.Type;

import java.io.Serializable;
import java.util.Iterator;

public class DBInterceptorUtil {

    /**
     * 将多个DBInterceptor组合成一个实例. 顺序调用, 最先调用最先前的
     *
     * @param interceptors DBInterceptors
     * @return 组合后的DBInterceptor实例
     */
    public static DBInterceptor combine(DBInterceptor... interceptors) {
        return new CombinedDBInterceptor(interceptors);
    }

    private static class CombinedDBInterceptor implements DBInterceptor {
        /**
         * Stored as passed, without a copy, so changing its slots later changes which interceptors
         * run.
         */
        private DBInterceptor[] interceptors;

        CombinedDBInterceptor(DBInterceptor[] interceptors) {
            this.interceptors = interceptors;
        }


        @Override
        public Serializable onGetById(Class clazz, Serializable id) {
            // Each member receives the id returned by the one before; with members A then B, if A
            // maps id 1 to 7, B is asked about 7 and its answer is returned.
            for (DBInterceptor inte: interceptors) {
                id = inte.onGetById(clazz, id);
            }
            return id;
        }

        @Override
        public Criteria onCreateCriteria(Criteria source) {
            // Same piping as onGetById: a member may wrap or replace the Criteria and the next one
            // works on that result.
            Criteria tempConditions = source;

            for (DBInterceptor inte: interceptors) {
                tempConditions = inte.onCreateCriteria(tempConditions);
            }

            return tempConditions;
        }

        @Override
        public Query onCreateQuery(Query source) {
            Query tempQuery = source;

            for (DBInterceptor inte: interceptors) {
                tempQuery = inte.onCreateQuery(tempQuery);
            }

            return tempQuery;
        }

        @Override
        public QueryCondition onCreateQuery(Class clazz, QueryCondition condition, DataColumn[] preGroupColumns) {
            // The condition is piped through the members while preGroupColumns reaches each of
            // them unchanged.
            QueryCondition tempCondition = condition;

            for (DBInterceptor inte: interceptors) {
                tempCondition = inte.onCreateQuery(clazz, tempCondition, preGroupColumns);
            }

            return tempCondition;
        }

        @Override
        public boolean onLoad(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) throws CallbackException {
            boolean result = false;

            for (DBInterceptor inte: interceptors) {
                // |= does not short-circuit, so every member runs even after one reports a change,
                // and all share the same state array, seeing earlier members' edits. The result is
                // true if any member changed state, as Hibernate expects.
                result |= inte.onLoad(entity, id, state, propertyNames, types);
            }

            return result;
        }

        @Override
        public boolean onFlushDirty(Object entity, Serializable id, Object[] currentState, Object[] previousState, String[] propertyNames, Type[] types) throws CallbackException {
            // Same OR rule as onLoad over the shared currentState array.
            boolean result = false;

            for (DBInterceptor inte: interceptors) {
                result |= inte.onFlushDirty(entity, id, currentState, previousState, propertyNames, types);
            }

            return result;
        }

        @Override
        public boolean onSave(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) throws CallbackException {
            boolean result = false;

            for (DBInterceptor inte: interceptors) {
                result |= inte.onSave(entity, id, state, propertyNames, types);
            }

            return result;
        }

        @Override
        public void onDelete(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) throws CallbackException {
            // Every member is called in order; an exception from one stops the rest.
            for (DBInterceptor inte: interceptors) {
                inte.onDelete(entity, id, state, propertyNames, types);
            }
        }

        @Override
        public void onCollectionRecreate(Object collection, Serializable key) throws CallbackException {
            for (DBInterceptor inte: interceptors) {
                inte.onCollectionRecreate(collection, key);
            }
        }

        @Override
        public void onCollectionRemove(Object collection, Serializable key) throws CallbackException {
            for (DBInterceptor inte: interceptors) {
                inte.onCollectionRemove(collection, key);
            }
        }

        @Override
        public void onCollectionUpdate(Object collection, Serializable key) throws CallbackException {
            for (DBInterceptor inte: interceptors) {
                inte.onCollectionUpdate(collection, key);
            }
        }

        @Override
        public void preFlush(Iterator entities) throws CallbackException {
            for (DBInterceptor inte: interceptors) {
                inte.preFlush(entities);
            }
        }

        @Override
        public void postFlush(Iterator entities) throws CallbackException {
            for (DBInterceptor inte: interceptors) {
                inte.postFlush(entities);
            }
        }

        @Override
        public Boolean isTransient(Object entity) {
            // The first non-null answer decides and later members are not asked; null, which
            // leaves the choice to Hibernate, is returned only when all members return null.
            for (DBInterceptor inte: interceptors) {
                Boolean rs = inte.isTransient(entity);
                if (rs != null) {
                    return rs;
                }
            }
            return null;
        }

        @Override
        public int[] findDirty(Object entity, Serializable id, Object[] currentState, Object[] previousState, String[] propertyNames, Type[] types) {
            // Same first-non-null rule as isTransient.
            for (DBInterceptor inte: interceptors) {
                int[] dirty = inte.findDirty(entity, id, currentState, previousState, propertyNames, types);
                if (dirty != null) {
                    return dirty;
                }
            }
            return null;
        }

        @Override
        public Object instantiate(String entityName, EntityMode entityMode, Serializable id) throws CallbackException {
            for (DBInterceptor inte: interceptors) {
                Object rs = inte.instantiate(entityName, entityMode, id);
                if (rs != null) {
                    return rs;
                }
            }
            return null;
        }

        @Override
        public String getEntityName(Object object) throws CallbackException {
            for (DBInterceptor inte: interceptors) {
                String rs = inte.getEntityName(object);
                if (rs != null) {
                    return rs;
                }
            }
            return null;
        }

        @Override
        public Object getEntity(String entityName, Serializable id) throws CallbackException {
            for (DBInterceptor inte: interceptors) {
                Object rs = inte.getEntity(entityName, id);
                if (rs != null) {
                    return rs;
                }
            }
            return null;
        }

        @Override
        public void afterTransactionBegin(Transaction tx) {
            for (DBInterceptor inte: interceptors) {
                inte.afterTransactionBegin(tx);
            }
        }

        @Override
        public void beforeTransactionCompletion(Transaction tx) {
            for (DBInterceptor inte: interceptors) {
                inte.beforeTransactionCompletion(tx);
            }
        }

        @Override
        public void afterTransactionCompletion(Transaction tx) {
            for (DBInterceptor inte: interceptors) {
                inte.afterTransactionCompletion(tx);
            }
        }

        @Override
        public String onPrepareStatement(String sql) {
            // Unlike the other piped hooks, a null from a member is skipped and the previous SQL
            // kept; if A returns null and B rewrites the text, B's text is returned.
            for (DBInterceptor inte: interceptors) {
                String rs = inte.onPrepareStatement(sql);
                if (rs != null) {
                    sql = rs;
                }
            }
            return sql;
        }
    }
}
