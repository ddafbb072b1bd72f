package com.fr.stable.db;

import com.fr.stable.db.option.DBOption;
import com.fr.stable.db.session.DAOSessionStore;

import java.util.Properties;

/**
 * An H2 database in memory for the DAO tests, and test work run in a transaction.
 */
public final class MemoryDB {

    private MemoryDB() {
    }

    /**
     * @return the options of the H2 database of the name in memory, whose tables are made at the start
     *         and dropped at the end
     */
    public static DBOption option(String name) {
        Properties raw = new Properties();
        raw.setProperty("connection.driver_class", "org.h2.Driver");
        raw.setProperty("connection.url", "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
        raw.setProperty("connection.username", "sa");
        raw.setProperty("connection.password", "");
        raw.setProperty("dialect", "org.hibernate.dialect.H2Dialect");
        raw.setProperty("hbm2ddl.auto", "create-drop");
        return new DBOption(raw);
    }

    /**
     * Runs the work in a session of the store, in a transaction that is committed when the work
     * returns and rolled back when it throws.
     */
    public static <T> T inTransaction(DAOSessionStore store, Work<T> work) throws Exception {
        store.openSession();
        try {
            store.beginTransaction();
            T result = work.run();
            store.commitTransaction();
            return result;
        } catch (Exception e) {
            store.rollbackTransaction();
            throw e;
        } finally {
            store.closeSession();
        }
    }

    /**
     * Test work that answers a result.
     */
    public interface Work<T> {
        T run() throws Exception;
    }
}
