/*
 * Chooses the LIKE escaping handler by database name: a name containing "sqlserver" in any case
 * selects the SQL Server handler, otherwise the normal one is used.
 */
package com.fr.stable.db.escape;

import com.fr.stable.StringUtils;
import com.fr.stable.db.escape.handler.NormalEscapeHandler;
import com.fr.stable.db.escape.handler.SQLServerEscapeHandler;

/**
 * 提供编码的LIKE语句窜, 编码各种需要特殊处理的标签
 */
public class EscapeHandlers {
    private static EscapeHandler escapeHandler;

    /**
     * Never resets, so a later call with another name keeps a handler chosen earlier.
     */
    public static void init(String databaseName) {
        if (!StringUtils.isEmpty(databaseName) && databaseName.toLowerCase().contains("sqlserver")) {
            escapeHandler = new SQLServerEscapeHandler();
        }
    }

    public static EscapeHandler getHandler() {
        if (escapeHandler == null){
            return new NormalEscapeHandler();
        }

        return escapeHandler;
    }
}
