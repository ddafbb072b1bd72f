/*
 * Owns the single DBContext that holds plugins' database entities, and starts, reloads or destroys
 * it as DBAccessProvider plugins come and go. onInit reads providers from the extra-class registry
 * at startup, and the dynamic install and uninstall hooks handle providers added or removed later.
 * Each path registers entity classes first and only then inits or reloads the context, and
 * prepareDB runs after the context is up. The base class reaches the context and its
 * DAOSessionStore through the protected getters.
 */
package com.fr.plugin.db;

import com.fr.db.fun.DBAccessProvider;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.db.base.BasePluginDBManager;
import com.fr.plugin.injectable.PluginModule;
import com.fr.properties.finedb.FineDBProperties;
import com.fr.stable.db.DBContext;
import com.fr.stable.db.DBContextManager;
import com.fr.stable.db.session.DAOSession;
import com.fr.stable.db.session.DAOSessionStore;
import com.fr.stable.db.transaction.TransactionProvider;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.util.Set;

public class PluginDBManager extends BasePluginDBManager {

    private static final PluginDBManager instance = new PluginDBManager();

    public static PluginDBManager getInstance() {
        return instance;
    }

    private PluginDBManager() {}

    private DBContext dbContext;

    private DAOSessionStore sessionStore;

    {
        dbContext = DBContext.create();
        sessionStore = new DAOSessionStore(dbContext);
    }

    @Override
    protected void onInit() {
        Set<DBAccessProvider> providers = ((ExtraClassManagerProvider) PluginModule.ExtraCore.getAgent()).getArray("DBAccessProvider");
        // With no providers the context is left uninited here. dealDynamicPluginInstall inits it
        // when the first provider arrives.
        if (providers.size() > 0) {
            for (DBAccessProvider provider : providers) {
                loadPluginEntities(provider);
            }

            try {
                dbContext.init(FineDBProperties.getInstance().get());

                DBContextManager.getInstance().registerDBContext(dbContext);

                for (DBAccessProvider provider : providers) {
                    prepareDB(provider);
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }

        }
    }

    @Override
    protected void onDestroy() {
        dbContext.destroy();
    }

    public boolean isDBActive() {
        return dbContext.isRunning();
    }

    public DBContext getDbContext() {
        return dbContext;
    }

    @Override
    protected void dealDynamicPluginInstall(PluginContext context) {
        Set<DBAccessProvider> providers = context.getRuntime().get("DBAccessProvider");
        if (providers == null || providers.isEmpty()) {
            return;
        }

        for (DBAccessProvider provider : providers) {
            loadPluginEntities(provider);
        }

        try {
            // A context that is already running is reloaded to pick up the new entity classes.
            // init is used only when no context is running yet.
            if (dbContext.isRunning()) {
                dbContext.reload();
            } else {
                dbContext.init(FineDBProperties.getInstance().get());
                // Registered as onInit does once the context runs.
                DBContextManager.getInstance().registerDBContext(dbContext);
            }
            for (DBAccessProvider provider : providers) {
                prepareDB(provider);
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

    }

    @Override
    protected void dealDynamicPluginUninstall(PluginContext context) {
        Set<DBAccessProvider> providers = context.getRuntime().get("DBAccessProvider");
        if (providers == null || providers.isEmpty()) {
            return;
        }

        for (DBAccessProvider provider : providers) {
            unloadPluginEntities(provider);
        }

        try {
            // When the removed providers held the last entity classes, the context is shut down
            // rather than reloaded empty.
            if (dbContext.getEntityClasses().isEmpty()) {
                dbContext.destroy();
            } else {
                dbContext.reload();
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    protected DBContext getDBContext() {
        return dbContext;
    }

    /**
     * The session store doubles as the transaction provider, so transactions and DAO sessions
     * share one store on the same context.
     */
    @Override
    protected TransactionProvider getTransactionProvider() {
        return sessionStore;
    }

    @Override
    protected DAOSession getDAOSession() {
        return sessionStore.getDAOSession();
    }

}
