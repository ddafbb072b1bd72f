package com.fr.config.dao;

import com.fr.config.BaseDBEnv;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.db.DBContext;
import com.fr.stable.db.session.DBSession;
import com.fr.store.access.AccessActionCallback;
import com.fr.store.access.ResourceHolder;

/**
 * Runs work on a session of the configuration database, in a transaction.
 * <p>
 * The outermost call on a thread opens a session, begins a transaction, commits it when the
 * callback returns and rolls it back when the callback throws. Calls made from inside the callback
 * join that session and transaction, so that several writes commit or fail together.
 */
public class HibernateTemplate {

    private static final HibernateTemplate INSTANCE = new HibernateTemplate();

    private final ThreadLocal<DBSession> current = new ThreadLocal<DBSession>();

    private HibernateTemplate() {
    }

    public static HibernateTemplate getInstance() {
        return INSTANCE;
    }

    /**
     * @return what the callback returns; its exceptions are thrown after the rollback
     * @throws IllegalStateException when the configuration database is not running
     */
    public <T> T doQuery(AccessActionCallback<T> callback) {
        DBSession open = current.get();
        if (open != null) {
            return callback.doInServer(holder(open));
        }
        DBSession session = openSession();
        current.set(session);
        try {
            session.beginTransaction();
            T result = callback.doInServer(holder(session));
            session.commitTransaction();
            return result;
        } catch (RuntimeException | Error e) {
            rollback(session);
            throw e;
        } finally {
            current.remove();
            session.closeSession();
        }
    }

    private static DBSession openSession() {
        DBContext context = BaseDBEnv.getDBContext();
        if (context == null) {
            throw new IllegalStateException("FineDB is not running");
        }
        try {
            return context.openSession();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot open a FineDB session: " + e.getMessage(), e);
        }
    }

    private static void rollback(DBSession session) {
        try {
            session.rollbackTransaction();
        } catch (RuntimeException e) {
            FineLoggerFactory.getLogger().error("Rollback failed: " + e.getMessage(), e);
        }
    }

    private static ResourceHolder holder(final DBSession session) {
        return new ResourceHolder() {
            @Override
            public Object getResource() {
                return session;
            }
        };
    }
}
