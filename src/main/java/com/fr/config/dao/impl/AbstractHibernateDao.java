package com.fr.config.dao.impl;

import com.fr.config.dao.HibernateTemplate;
import com.fr.stable.db.entity.BaseEntity;
import com.fr.stable.db.session.DBSession;
import com.fr.store.access.AccessActionCallback;
import com.fr.store.access.ResourceHolder;
import org.hibernate.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes one kind of configuration record straight in the database, through
 * {@link HibernateTemplate}. Queries bypass the query cache, because the batch submit writes
 * with plain JDBC.
 */
public abstract class AbstractHibernateDao<T extends BaseEntity> {

    private static final char ESCAPE = '/';

    private final Class<T> type;

    protected AbstractHibernateDao(Class<T> type) {
        this.type = type;
    }

    public T select(final String id) {
        List<T> found = query("from " + type.getName() + " e where e.id = :id", "id", id);
        return found.isEmpty() ? null : found.get(0);
    }

    public boolean saveOrUpdate(final T entity) {
        return HibernateTemplate.getInstance().doQuery(new AccessActionCallback<Boolean>() {
            @Override
            public Boolean doInServer(ResourceHolder holder) {
                try {
                    ((DBSession) holder.getResource()).merge(entity);
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot save " + entity.getId() + ": " + e.getMessage(), e);
                }
                return true;
            }
        });
    }

    public List<T> find(String prefix) {
        return query("from " + type.getName() + " e where e.id like :prefix escape '" + ESCAPE + "'",
                "prefix", escape(prefix) + "%");
    }

    public boolean delete(String id) {
        return update("delete from " + type.getName() + " e where e.id = :id", "id", id) > 0;
    }

    public boolean deletePrefix(String prefix) {
        return update("delete from " + type.getName() + " e where e.id like :prefix escape '" + ESCAPE + "'",
                "prefix", escape(prefix) + "%") > 0;
    }

    private List<T> query(final String hql, final String name, final Object value) {
        return HibernateTemplate.getInstance().doQuery(new AccessActionCallback<List<T>>() {
            @Override
            public List<T> doInServer(ResourceHolder holder) {
                List<T> result = new ArrayList<T>();
                for (Object item : create(holder, hql).setParameter(name, value).list()) {
                    result.add(type.cast(item));
                }
                return result;
            }
        });
    }

    private int update(final String hql, final String name, final Object value) {
        return HibernateTemplate.getInstance().doQuery(new AccessActionCallback<Integer>() {
            @Override
            public Integer doInServer(ResourceHolder holder) {
                return create(holder, hql).setParameter(name, value).executeUpdate();
            }
        });
    }

    private static Query create(ResourceHolder holder, String hql) {
        try {
            return ((DBSession) holder.getResource()).createHibernateQuery(hql).setCacheable(false);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot query FineDB: " + e.getMessage(), e);
        }
    }

    /**
     * Escapes the LIKE wildcards (and the escape character) of a prefix.
     */
    private static String escape(String prefix) {
        StringBuilder sb = new StringBuilder(prefix.length() + 8);
        for (char c : prefix.toCharArray()) {
            if (c == ESCAPE || c == '%' || c == '_') {
                sb.append(ESCAPE);
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
