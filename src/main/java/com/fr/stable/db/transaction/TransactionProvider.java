package com.fr.stable.db.transaction;

/**
 * Opens and closes the session of the calling thread and runs transactions on it.
 */
public interface TransactionProvider {

    void beginTransaction();

    void commitTransaction();

    void rollbackTransaction();

    void openSession() throws Exception;

    void openSessionWithBatch() throws Exception;

    void closeSession();
}
