package com.fr.config.submit.hanlder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The statements of the submit handlers: rows of (id, text) stored in a table, values passed as
 * parameters.
 */
final class SubmitSQL {

    private SubmitSQL() {
    }

    /**
     * Stores the rows with H2's MERGE ... KEY statement.
     */
    static void merge(Connection conn, String table, String column, Map<String, String> rows) throws SQLException {
        if (rows.isEmpty()) {
            return;
        }
        String sql = "MERGE INTO " + table + " (id, " + column + ") KEY (id) VALUES (?, ?)";
        try (PreparedStatement merge = conn.prepareStatement(sql)) {
            for (Map.Entry<String, String> row : rows.entrySet()) {
                merge.setString(1, row.getKey());
                merge.setString(2, row.getValue());
                merge.addBatch();
            }
            merge.executeBatch();
        }
    }

    /**
     * Stores the rows in any database: each id is updated, and the ids no row had are inserted.
     */
    static void updateOrInsert(Connection conn, String table, String column, Map<String, String> rows) throws SQLException {
        if (rows.isEmpty()) {
            return;
        }
        List<Map.Entry<String, String>> missing = new ArrayList<Map.Entry<String, String>>();
        try (PreparedStatement update = conn.prepareStatement("UPDATE " + table + " SET " + column + " = ? WHERE id = ?")) {
            for (Map.Entry<String, String> row : rows.entrySet()) {
                update.setString(1, row.getValue());
                update.setString(2, row.getKey());
                if (update.executeUpdate() == 0) {
                    missing.add(row);
                }
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        try (PreparedStatement insert = conn.prepareStatement("INSERT INTO " + table + " (id, " + column + ") VALUES (?, ?)")) {
            for (Map.Entry<String, String> row : missing) {
                insert.setString(1, row.getKey());
                insert.setString(2, row.getValue());
                insert.addBatch();
            }
            insert.executeBatch();
        }
    }
}
