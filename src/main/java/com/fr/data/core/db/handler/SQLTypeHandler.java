package com.fr.data.core.db.handler;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the values of one SQL type from a result set.
 */
public interface SQLTypeHandler {

    /**
     * @param columnIndex the column, from 1
     * @param sqlType     its type, one of {@link java.sql.Types}
     * @return the value of the column in the current row, null for SQL null
     */
    Object getValue(ResultSet resultSet, int columnIndex, int sqlType) throws SQLException;
}
