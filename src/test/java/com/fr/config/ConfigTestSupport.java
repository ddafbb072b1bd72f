package com.fr.config;

import com.fr.config.activator.BaseDBActivator;
import com.fr.config.activator.ConfigurationActivator;
import com.fr.module.Module;
import com.fr.stable.db.session.DBSession;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The program's configuration start for the tests (FineDB and the configuration tables, over the
 * current work folder), and a look at the stored rows.
 */
final class ConfigTestSupport {

    private ConfigTestSupport() {
    }

    static Module module() {
        return new Module("config", Arrays.asList(new Module(new BaseDBActivator()), new Module(new ConfigurationActivator())));
    }

    /**
     * @return the rows (id to value or class name) of a configuration table whose ids start with
     *         the prefix, read with plain JDBC
     */
    static Map<String, String> rows(final String table, final String prefix) throws Exception {
        final Map<String, String> rows = new LinkedHashMap<String, String>();
        DBSession session = BaseDBEnv.getDBContext().openSession();
        try {
            session.doWork(connection -> {
                String column = "fine_conf_entity".equals(table) ? "value" : "classname";
                try (PreparedStatement select = connection.prepareStatement(
                        "SELECT id, " + column + " FROM " + table + " WHERE id LIKE ? ORDER BY id")) {
                    select.setString(1, prefix + "%");
                    try (ResultSet rs = select.executeQuery()) {
                        while (rs.next()) {
                            rows.put(rs.getString(1), rs.getString(2));
                        }
                    }
                }
            });
        } finally {
            session.closeSession();
        }
        return rows;
    }
}
