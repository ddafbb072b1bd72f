package com.fr.plugin.db.base;

import com.fr.db.fun.DBAccessProvider;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.observer.PluginEventType;
import com.fr.stable.db.DBContext;
import com.fr.stable.db.session.DAOSession;
import com.fr.stable.db.transaction.TransactionProvider;

/**
 * Keeps the tables that plugins ask for ({@link DBAccessProvider}) in a database of their own.
 * {@link #init()} starts it for the plugins present; between init and {@link #destroy()}, a plugin
 * installed or uninstalled while the program runs has its tables added or dropped from it.
 */
public abstract class BasePluginDBManager {

    private final Listener<PluginContext> installListener = new Listener<PluginContext>() {
        @Override
        public void on(Event event, PluginContext context) {
            dealDynamicPluginInstall(context);
        }
    };

    private final Listener<PluginContext> uninstallListener = new Listener<PluginContext>() {
        @Override
        public void on(Event event, PluginContext context) {
            dealDynamicPluginUninstall(context);
        }
    };

    public synchronized void init() {
        onInit();
        EventDispatcher.listen(PluginEventType.AfterInstall, installListener);
        EventDispatcher.listen(PluginEventType.BeforeUnInstall, uninstallListener);
    }

    public synchronized void destroy() {
        EventDispatcher.stopListen(installListener);
        EventDispatcher.stopListen(uninstallListener);
        onDestroy();
    }

    /**
     * Starts the database for the plugins present.
     */
    protected abstract void onInit();

    protected abstract void onDestroy();

    protected abstract void dealDynamicPluginInstall(PluginContext context);

    protected abstract void dealDynamicPluginUninstall(PluginContext context);

    protected abstract DBContext getDBContext();

    protected abstract TransactionProvider getTransactionProvider();

    protected abstract DAOSession getDAOSession();

    /**
     * Adds the provider's entity classes to the database, for its next start or reload.
     */
    protected void loadPluginEntities(DBAccessProvider provider) {
        for (Class<?> entityClass : provider.entityClasses()) {
            getDBContext().addEntityClass(entityClass);
        }
    }

    protected void unloadPluginEntities(DBAccessProvider provider) {
        for (Class<?> entityClass : provider.entityClasses()) {
            getDBContext().removeEntityClass(entityClass);
        }
    }

    /**
     * Hands the provider the session of the running database.
     */
    protected void prepareDB(DBAccessProvider provider) {
        provider.onDBAvailable(getDAOSession(), getTransactionProvider());
    }
}
