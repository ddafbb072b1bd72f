package com.fr.stable.db;

import com.fr.stable.db.session.DBSession;

/**
 * Opens sessions on a database.
 */
public interface DBProvider {

    DBSession openSession() throws Exception;

    /**
     * A session that sends its writes to the database in large JDBC batches.
     */
    DBSession openSessionWithBatch() throws Exception;
}
