package com.fr.config.submit.hanlder;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

/**
 * Writes pooled configuration records on a JDBC connection, in the SQL of one kind of database.
 *
 * @param <T> the record type
 */
public interface SubmitHandler<T> {

    /**
     * Stores every record, inserting new ids and replacing the values of existing ones. The
     * connection's transaction is left to the caller.
     */
    void process(Connection connection, Collection<T> items) throws SQLException;
}
