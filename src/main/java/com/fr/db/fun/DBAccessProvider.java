package com.fr.db.fun;

import com.fr.stable.db.session.DAOSession;
import com.fr.stable.db.transaction.TransactionProvider;

/**
 * Gives a plugin tables of its own in the configuration database. The plugin adds it under the tag
 * "DBAccessProvider"; the plugin database manager creates the tables of its entity classes and
 * then hands it the session through which the plugin's DAOs read and write them.
 */
public interface DBAccessProvider {

    /**
     * The entity classes of the plugin's tables.
     */
    Class<?>[] entityClasses();

    /**
     * Called once the tables exist.
     *
     * @param session             the session that the plugin's DAOs are built on
     * @param transactionProvider opens and closes the session of a thread and its transactions
     */
    void onDBAvailable(DAOSession session, TransactionProvider transactionProvider);
}
