package com.fr.stable.db.tenant.storage;

import com.fr.config.BaseDBEnv;
import com.fr.stable.db.session.DBSession;
import com.fr.stable.query.QueryFactory;
import com.fr.tenant.Tenant;
import com.fr.tenant.store.impl.AbstractTenantStorage;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 多租户存储
 */
public class DBTenantStorage extends AbstractTenantStorage {

    /**
     * The only instance, since the constructor is private.
     */
    private static final DBTenantStorage INSTANCE = new DBTenantStorage();

    public static DBTenantStorage getInstance() {
        return INSTANCE;
    }

    private DBTenantStorage() {
    }

    @Override
    protected void persist(Tenant tenant) {
        doWork(session -> {
            session.persist(TenantEntity.create(tenant));
            return null;
        });
    }

    @Override
    protected void remove(String id) {
        doWork(session -> {
            session.delete(new TenantEntity().id(id));
            return id;
        });
    }

    @Override
    public Tenant getById(String id) {
        // A missing id gives null, not an empty Optional.
        return doWork(session -> Optional.ofNullable(session.findOneById(TenantEntity.class, id))
                .map(item -> new Tenant(item.getId(), item.getName()))
                .orElse(null));
    }

    @Override
    public void update(Tenant tenant) {
        doWork(session -> {
            session.merge(TenantEntity.create(tenant));
            return null;
        });
    }

    @Override
    public Set<Tenant> getAllTenants() {
        // Collected into a Set, so the order is lost and Tenant equality decides which rows count
        // as duplicates.
        return doWork(session -> ((org.hibernate.Query<TenantEntity>) session.createHibernateSelect(TenantEntity.class, QueryFactory.create()))
                .list()
                .stream()
                .map(item -> new Tenant(item.getId(), item.getName()))
                .collect(Collectors.toSet()));
    }

    /**
     * Each call opens its own session. Any exception from the work, checked or not, is rethrown
     * wrapped in a RuntimeException. The work runs in a transaction that is committed on success
     * and rolled back on failure; the session is always closed.
     */
    private <T> T doWork(Work<T> function) {
        DBSession session = null;
        try {
            session = BaseDBEnv.getDBContext().openSession();
            session.beginTransaction();
            T result = function.work(session);
            session.flush();
            session.commitTransaction();
            return result;
        } catch (Exception e) {
            if (session != null) {
                session.rollbackTransaction();
            }
            throw new RuntimeException(e);
        } finally {
            // The session is null only when openSession itself threw, so there is nothing to close.
            if (session != null) {
                session.closeSession();
            }
        }
    }

    private interface Work<T> {
        T work(DBSession session) throws Exception;
    }
}
