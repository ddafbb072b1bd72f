/*
 * Holds one database's configuration and builds its Hibernate session factory through a
 * SessionManager, which also opens and tracks sessions. Entity classes and their class loaders are
 * registered first. init then bundles those loaders, the dialect class's loader and the creation
 * hooks into one AggregatedClassLoader and asks the SessionManager for a session factory. reload
 * repeats that build with a fresh aggregate, and destroy closes the factories and returns to the
 * uninitialised state. init, reload and destroy synchronize on the instance, and every session
 * opener throws until init has finished.
 */
package com.fr.stable.db;

import com.fr.invoke.ClassFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.module.tool.ActivatorToolBox;
import com.fr.stable.StringUtils;
import com.fr.stable.db.cache.DBCacheRegionProvider;
import com.fr.stable.db.classloader.AggregatedClassLoader;
import com.fr.stable.db.extra.DBCreationHook;
import com.fr.stable.db.extra.interceptor.InterceptorCreationHook;
import com.fr.stable.db.option.DBOption;
import com.fr.stable.db.session.DBSession;
import com.fr.stable.db.session.SessionManager;
import com.google.common.collect.Sets;
import org.hibernate.CacheMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * db上下文
 * <p>
 * 需要注意的是：
 * 由于 ClassLoader(DB下文使用) & SessionManager ,存在多线程调度的情况，
 * 因此 ClassLoader & SessionManager 对象操作应该预期在同一个线程.
 */
public class DBContext implements DBProvider, DBConfiguration {

    // 为了快捷扩展 创建Session 钩子以数据库为单位，这里以全局变量统一在数据库创建时调用。
    private static final Set<DBCreationHook> GLOBAL_CREATION_HOOKS = ActivatorToolBox.sandbox(new HashSet<DBCreationHook>(), new DBCreationHook[] {
            new InterceptorCreationHook()
    });

    private DBContext() {
    }

    /**
     * Each new context copies the global hooks into its own list, so hooks registered globally
     * later reach only contexts created afterwards.
     */
    public static DBContext create() {
        DBContext dbContext = new DBContext();
        for (DBCreationHook hook : GLOBAL_CREATION_HOOKS) {
            dbContext.registerCreationHook(hook);
        }

        return dbContext;
    }

    public static void registerGlobalCreationHook(DBCreationHook hook) {
        GLOBAL_CREATION_HOOKS.add(hook);
    }

    public static void unregisterGlobalCreationHook(DBCreationHook hook) {
        GLOBAL_CREATION_HOOKS.remove(hook);
    }

    /**
     * Handed to every session factory build, so a hook registered or removed after init takes
     * effect at the next reload.
     */
    private List<DBCreationHook> creationHooks = new ArrayList<DBCreationHook>();

    // 是否已经初始化
    private volatile boolean inited = false;
    private Properties properties = null;
    // 记录相关的class对应的classloader
    private Map<Class, ClassLoader> entityClassLoaderMap = new HashMap<Class, ClassLoader>();
    private SessionManager sessionManager = new SessionManager();
    /**
     * Read in attachAdditionalProps, so setting it changes only the factory built by the next init
     * or reload.
     */
    private DBCacheRegionProvider cacheRegionProvider = null;

    // 打包所有的 classloader
    private AggregatedClassLoader aggregatedClassLoader;
    // 初始化后额外加入的 classloader 及驱动类名，reload 时重新加入
    private Set<ClassLoader> additionalClassLoaders = new HashSet<ClassLoader>();
    /**
     * Kept after init so reload can add the dialect's loader to the rebuilt aggregate.
     */
    private String dialectClassName = null;

    /**
     * Does nothing once initialised, so other options are ignored until destroy. Only entity
     * classes added before this call give loaders to the first aggregate; loaders passed to
     * addClassLoader beforehand are dropped, since that method acts only after init.
     */
    public void init(DBOption op) throws Exception {
        synchronized (this) {
            if (inited) {
                return;
            }
            this.properties = op.getProperties();
            this.aggregatedClassLoader = new AggregatedClassLoader(Sets.newHashSet(entityClassLoaderMap.values()));

            // 加上驱动类加载器
            this.dialectClassName = op.getDialectClass();
            addDialectClassLoader(this.dialectClassName);

            // inited is set only after the factory exists, so if this call throws the context
            // stays uninitialised and init can be tried again.
            this.sessionManager.createNewSessionFactory(attachAdditionalProps(), this.entityClassLoaderMap.keySet(), aggregatedClassLoader, creationHooks);
            // 最后再标记
            inited = true;
        }
    }

    /**
     * Does nothing before init. Hooks, the cache region provider and entity classes changed since
     * the last build are picked up because all inputs are gathered again.
     */
    public void reload() throws Exception {
        synchronized (this) {
            if (!inited) {
                return;
            }
            // A fresh aggregate is built from the entity class loaders; loaders added through
            // addClassLoader and the dialect loader are added to it again.
            this.aggregatedClassLoader = new AggregatedClassLoader(Sets.newHashSet(entityClassLoaderMap.values()));
            for (ClassLoader classLoader : additionalClassLoaders) {
                this.aggregatedClassLoader.addClassLoader(classLoader);
            }
            addDialectClassLoader(this.dialectClassName);

            this.sessionManager.createNewSessionFactory(attachAdditionalProps(), this.entityClassLoaderMap.keySet(), aggregatedClassLoader, creationHooks);
        }
    }

    /**
     * Entity classes, stored properties and the dialect name survive; only loaders from
     * addClassLoader are forgotten, so a later init rebuilds from the registered entities.
     */
    public void destroy() {
        synchronized (this) {
            if (!inited) {
                return;
            }
            // 需要关闭当前所有session工厂
            this.sessionManager.close();
            this.aggregatedClassLoader = null;
            this.additionalClassLoaders.clear();

            inited = false;
        }
    }

    public boolean isRunning() {
        return this.inited;
    }

    /**
     * Same as openSession except that true is passed as SessionManager.openSession's first flag.
     */
    public DBSession openSessionForce() throws Exception {
        if (!this.inited) {
            throw new IllegalAccessException("Database is not initialized");
        }
        return this.sessionManager.openSession(true, false);
    }

    public int getActiveSessionCount() {
        return this.sessionManager.getActiveSessionCount();
    }

    public Set<String> getActiveSessionCreateStackTrace() {
        return this.sessionManager.getActiveSessionCreateStackTrace();
    }

    public void lock() {
        this.sessionManager.lock();
    }

    public void unlock() {
        this.sessionManager.unlock();
    }

    public boolean isLocked() {
        return this.sessionManager.isLocked();
    }

    /**
     * After init the class's loader joins the current aggregate at once; the map entry also puts
     * the class into the next init or reload. Adding a class twice replaces its entry.
     */
    @Override
    public void addEntityClass(Class clazz) {
        if (inited) {
            aggregatedClassLoader.addClassLoader(clazz.getClassLoader());
        }
        this.entityClassLoaderMap.put(clazz, clazz.getClassLoader());
    }

    /**
     * The loader leaves the aggregate only when init or reload rebuilds it from the remaining
     * entries.
     */
    @Override
    public void removeEntityClass(Class clazz) {
        this.entityClassLoaderMap.remove(clazz);
        // 不直接从aggregatedClassLoader删除是有可能存在有别的class用同一个classloader
    }

    /**
     * Ignored before init. Recorded so reload adds it to the rebuilt aggregate; destroy forgets
     * it.
     */
    public void addClassLoader(ClassLoader classLoader) {
        if (inited) {
            additionalClassLoaders.add(classLoader);
            aggregatedClassLoader.addClassLoader(classLoader);
        }
    }

    public void removeClassLoader(ClassLoader classLoader) {
        if (inited) {
            additionalClassLoaders.remove(classLoader);
            aggregatedClassLoader.removeClassLoader(classLoader);
        }
    }

    /**
     * 获取所有实体类
     *
     * @return 类
     */
    public Set<Class> getEntityClasses() {
        // Returns the map's live key view, so later adds and removes show through it.
        return this.entityClassLoaderMap.keySet();
    }

    /**
     * 打开一个会话
     */
    public DBSession openSession() throws Exception {
        if (!this.inited) {
            throw new IllegalAccessException("Database is not initialized");
        }
        return this.sessionManager.openSession(false, false);
    }

    public DBSession openSession(CacheMode cacheMode) throws Exception {
        if (!this.inited) {
            throw new IllegalAccessException("Database is not initialized");
        }
        return this.sessionManager.openSession(false, false, cacheMode);
    }

    /**
     * Differs from openSession only by passing true as the second flag.
     */
    public DBSession openSessionWithBatch() throws Exception {
        if (!this.inited) {
            throw new IllegalAccessException("Database is not initialized");
        }
        return this.sessionManager.openSession(false, true);
    }

    @Override
    public Properties getDBProperties() {
        // A clone is handed out, so attachAdditionalProps and callers can add keys without
        // changing the stored options; null before init.
        return this.properties == null ? null : (Properties) this.properties.clone();
    }

    public void recycleCacheMemory() {
        this.sessionManager.recycleCacheMemory();
    }

    public void registerCreationHook(DBCreationHook createHook) {
        this.creationHooks.add(createHook);
    }

    public void unregisterCreationHook(DBCreationHook createHook) {
        this.creationHooks.remove(createHook);
    }

    public void setCacheRegionProvider(DBCacheRegionProvider cacheRegionProvider) {
        this.cacheRegionProvider = cacheRegionProvider;
    }

    private Set<ClassLoader> getClassLoaders() {
        return new HashSet<ClassLoader>(entityClassLoaderMap.values());
    }

    /**
     * Called only from init and reload after properties and the aggregate are set, so the copy is
     * non-null and the region factory resolves through the current aggregate. Without a provider
     * the copy is returned unchanged.
     */
    private Properties attachAdditionalProps() {
        Properties ps = getDBProperties();
        if (null != cacheRegionProvider) {
            ps.put("hibernate.cache.region.factory_class", cacheRegionProvider.getRegionFactory(this.aggregatedClassLoader));
            ps.put("hibernate.cache.use_second_level_cache", true);
            ps.put("hibernate.cache.use_query_cache", true);
        }
        return ps;
    }

    /**
     * A null or empty name adds nothing. A class that cannot be found is logged and skipped, so
     * init and reload continue without the dialect's loader instead of failing.
     */
    private void addDialectClassLoader(String dialectClassName) {
        Class<?> dialectClass = null;
        if (StringUtils.isNotEmpty(dialectClassName)) {
            try {
                dialectClass = ClassFactory.getInstance().classForName(dialectClassName);
            } catch (ClassNotFoundException e) {
                FineLoggerFactory.getLogger().error(e, e.getMessage());
            }
        }

        if (dialectClass != null) {
            this.aggregatedClassLoader.addClassLoader(dialectClass.getClassLoader());
        }
    }

}
