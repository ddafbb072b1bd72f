package com.fr.stable.db;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Knows every database context that was initialized in this program.
 */
public class DBContextManager {

    private static final DBContextManager INSTANCE = new DBContextManager();

    private final Set<DBContext> contexts = new CopyOnWriteArraySet<DBContext>();

    public static DBContextManager getInstance() {
        return INSTANCE;
    }

    private DBContextManager() {
    }

    /**
     * Registering the same context again has no effect.
     */
    public void registerDBContext(DBContext context) {
        if (context != null) {
            contexts.add(context);
        }
    }
}
