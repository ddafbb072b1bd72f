package com.fr.data.core.db.handler;

import com.fr.data.core.db.BinaryObject;

import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Gives the handler for each SQL type: large texts come as strings, binary values as
 * {@link BinaryObject}, times as timestamps, the rest as the driver gives them.
 */
public class SQLTypeHandlerFactory {

    private static final SQLTypeHandler OBJECT = new SQLTypeHandler() {
        @Override
        public Object getValue(ResultSet resultSet, int columnIndex, int sqlType) throws SQLException {
            return resultSet.getObject(columnIndex);
        }
    };

    private static final SQLTypeHandler TIMESTAMP = new SQLTypeHandler() {
        @Override
        public Object getValue(ResultSet resultSet, int columnIndex, int sqlType) throws SQLException {
            return resultSet.getTimestamp(columnIndex);
        }
    };

    private static final SQLTypeHandler BINARY = new SQLTypeHandler() {
        @Override
        public Object getValue(ResultSet resultSet, int columnIndex, int sqlType) throws SQLException {
            byte[] bytes = resultSet.getBytes(columnIndex);
            return bytes == null ? null : new BinaryObject(bytes);
        }
    };

    private static final SQLTypeHandler CLOB = new SQLTypeHandler() {
        @Override
        public Object getValue(ResultSet resultSet, int columnIndex, int sqlType) throws SQLException {
            Clob clob = resultSet.getClob(columnIndex);
            if (clob == null) {
                return null;
            }
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[4096];
            try (Reader reader = clob.getCharacterStream()) {
                for (int n; (n = reader.read(buffer)) != -1; ) {
                    text.append(buffer, 0, n);
                }
            } catch (IOException e) {
                throw new SQLException(e.getMessage(), e);
            }
            return text.toString();
        }
    };

    /**
     * @param sqlType one of {@link java.sql.Types}
     */
    public SQLTypeHandler getTypeHandler(Integer sqlType) {
        switch (sqlType == null ? Types.OTHER : sqlType) {
            case Types.TIMESTAMP:
                return TIMESTAMP;
            case Types.BLOB:
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                return BINARY;
            case Types.CLOB:
            case Types.NCLOB:
                return CLOB;
            default:
                return OBJECT;
        }
    }
}
