/*
 * Builds Hibernate SessionFactory instances and hands out DBSession wrappers over their sessions.
 * Each factory is held with its creation option in a SessionFactoryItem that counts the sessions
 * opened from it. createNewSessionFactory swaps in a new item and closes the old factory
 * immediately only if no session is using it; otherwise the last session of that item to close
 * shuts the factory. A volatile lock flag refuses new sessions unless they are opened with the
 * get-or-close flag set. DBSessionImpl sends every generated query, criteria and id lookup through
 * the DBInterceptor taken from the creation option.
 */
package com.fr.stable.db.session;

import com.fr.stable.ArrayUtils;
import com.fr.stable.db.cache.RegionFactoryProvider;
import com.fr.stable.db.classloader.AggregatedClassLoader;
import com.fr.stable.db.classloader.FineClassLoaderServiceImpl;
import com.fr.stable.db.extra.DBCreationHook;
import com.fr.stable.db.extra.interceptor.DBInterceptor;
import com.fr.stable.db.extra.interceptor.impl.EmptyDBInterceptor;
import com.fr.stable.db.option.DBCreationOption;
import com.fr.stable.db.util.QueryConditionUtil;
import com.fr.stable.db.util.QueryInfo;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import javax.persistence.SharedCacheMode;
import org.hibernate.CacheMode;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.boot.registry.BootstrapServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;
import org.hibernate.jdbc.Work;
import org.hibernate.resource.jdbc.spi.JdbcSessionOwner;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 用于管理Hibernate的SessionFactory，用于切换或锁定Model和DB版本
 * <p/>
 */
public class SessionManager {
    //SessionFactory相关项
    private volatile SessionFactoryItem sessionFactoryItem = null;
    /**
     * 使用锁，如果当前锁定了则拒绝所有新增Session请求
     */
    private volatile boolean isLocked = false;
    /**
     * 控制数据库操作时的批处理大小。
     */
    private static final int BATCH_SIZE = 32768;
    /**
     * 每持久化BATCH_SIZE个对象后flush并clear一次Session
     */
    private static final int FLUSH_GAP = BATCH_SIZE - 1;

    /**
     * 创建一个新的SessionFactory
     * <p/>
     *
     * @param prop        hibernate配置项，包括数据库连接参数，方言名等
     * @param annotatedEntityClass   实体类列表
     * @param pluginLoaders 依赖包加载器
     */
    @Deprecated
    public void createNewSessionFactory(Properties prop,
                                        Set<Class> annotatedEntityClass,
                                        Set<ClassLoader> pluginLoaders,
                                        List<DBCreationHook> creationHooks) {
        // This deprecated overload only wraps the plugin loaders in an AggregatedClassLoader and
        // delegates.
        AggregatedClassLoader classLoader = new AggregatedClassLoader(pluginLoaders);
        createNewSessionFactory(prop, annotatedEntityClass, classLoader, creationHooks);
    }

    public void createNewSessionFactory(Properties prop,
                                        Set<Class> annotatedEntityClass,
                                        AggregatedClassLoader compositeClassLoader,
                                        List<DBCreationHook> creationHooks) {
        // Holding the manager lock across the swap and the count check means openSession registers
        // a session either on the old item before the check or on the new item after it, so the
        // old factory is never closed under a freshly counted session.
        synchronized (this) {
            // 创建整个DB的配置信息。
            DBCreationOption dbCreationOption = new DBCreationOption();
            // The property value is cast directly, so it must be a RegionFactoryProvider instance
            // or be absent, which leaves the provider null.
            dbCreationOption.setRegionFactoryProvider((RegionFactoryProvider) prop.get("hibernate.cache.region.factory_class"));
            //生成新的factory，和新的SessionFactoryItem
            SessionFactory sessionFactory = createSessionFactory(prop, annotatedEntityClass, compositeClassLoader, dbCreationOption, creationHooks);
            // An old item that still has sessions stays open here; DBSessionImpl.closeSession
            // closes its factory once its count reaches zero.
            SessionFactoryItem oldSessionFactoryItem = sessionFactoryItem;
            sessionFactoryItem = new SessionFactoryItem(sessionFactory, dbCreationOption);
            if (oldSessionFactoryItem != null && oldSessionFactoryItem.getSessionCount() == 0) {
                oldSessionFactoryItem.getSessionFactory().close();
            }
        }
    }

    /**
     * This closes the current factory without looking at its session count; later openSession
     * calls fail with "No valid SessionFactory" until a new factory is created.
     */
    public void close() {
        synchronized (this) {
            if (sessionFactoryItem != null) {
                sessionFactoryItem.getSessionFactory().close();
                sessionFactoryItem = null;
            }
        }
    }

    /**
     * 打开Session
     *
     * @param isGetActionOrCloseAction 是获取锁的Action还是关闭锁的Action
     * @return
     */
    public DBSession openSession(boolean isGetActionOrCloseAction, boolean isBatch) throws Exception {
        return openSession(isGetActionOrCloseAction, isBatch, CacheMode.NORMAL);
    }

    /**
     * 打开Session
     *
     * @param isGetActionOrCloseAction 是获取锁的Action还是关闭锁的Action
     * @return
     */
    public DBSession openSession(boolean isGetActionOrCloseAction, boolean isBatch, CacheMode cacheMode) throws Exception {
        //如果数据库被锁定并且要打开session的Action非关闭数据库，则直接抛异常
        if (isLocked && !isGetActionOrCloseAction) {
            throw new IllegalAccessException("Database is locked");
        }
        SessionFactoryItem currentSessionFactoryItem;
        DBSessionImpl dbSession;
        // Reading the item and counting the new session under the same lock pairs with the swap in
        // createNewSessionFactory.
        synchronized (this) {
            currentSessionFactoryItem = sessionFactoryItem;
            if (currentSessionFactoryItem == null) {
                throw new IllegalAccessException("No valid SessionFactory");
            }
            dbSession = new DBSessionImpl(currentSessionFactoryItem);
        }
        // The Hibernate session is opened outside the lock, after the wrapper has already been
        // counted on its item.
        dbSession.init(isBatch, cacheMode);
        return dbSession;
    }

    public int getActiveSessionCount() {
        // The volatile field is read once, so the null check and the count refer to the same item
        // even if a swap happens in between.
        SessionFactoryItem currentSessionFactoryItem = sessionFactoryItem;
        return currentSessionFactoryItem == null ? 0 : currentSessionFactoryItem.getSessionCount();
    }

    /**
     * An empty set is returned when no factory exists; otherwise the current item supplies the
     * creation stack traces of its counted sessions.
     */
    public synchronized Set<String> getActiveSessionCreateStackTrace() {
       SessionFactoryItem currentSessionFactoryItem = sessionFactoryItem;
       return currentSessionFactoryItem == null ? new HashSet<String>() : currentSessionFactoryItem.getSessionStackTrace();
    }

    /**
     * 锁定数据库
     */
    public void lock() {
        // The flag only gates openSession; sessions that are already open keep working.
        isLocked = true;
    }

    /**
     * 解锁数据库
     */
    public void unlock() {
        isLocked = false;
    }

    /**
     * 返回数据库是否是被锁定状态
     *
     * @return 锁定则返回true
     */
    public boolean isLocked() {
        return isLocked;
    }

    public void recycleCacheMemory() {
        // The region factory comes from the current item's creation option, which was filled from
        // the properties when the factory was built.
        RegionFactoryProvider regionFactoryProvider = sessionFactoryItem.getCreationOption().getRegionFactoryProvider();
        if (regionFactoryProvider != null) {
            regionFactoryProvider.recycleMemory();
        }
    }


    private SessionFactory createSessionFactory(Properties prop, Set<Class> annotatedEntityClass, AggregatedClassLoader pluginClassLoader, DBCreationOption dbCreationOption, List<DBCreationHook> creationHooks) {
        BootstrapServiceRegistryBuilder serviceRegistryBuilder = new BootstrapServiceRegistryBuilder();
        // 这里的FR版本的fine类加载器要设置到这里来。
        serviceRegistryBuilder.applyClassLoaderService(new FineClassLoaderServiceImpl(pluginClassLoader));
        // The properties are added to a configuration whose class loader service wraps the plugin
        // loader, so Hibernate resolves classes through it.
        Configuration configuration = new Configuration(serviceRegistryBuilder.build())
                .addProperties(prop);// 重新导入配置。
        //开启全部的二级缓存。
        configuration.setSharedCacheMode(SharedCacheMode.ALL);
        // 然后将类添加到config中
        for (Class entityClass : annotatedEntityClass) {
            configuration.addAnnotatedClass(entityClass);
        }
        // Hooks run after the entity classes are registered and before the interceptor check, so a
        // hook can add settings or classes and can set an interceptor on the option.
        for (DBCreationHook creationHook : creationHooks) {
            creationHook.onCreateSessionFactory(dbCreationOption, configuration);
        }
        //这里设置DBInterceptor
        if(dbCreationOption.getInterceptor() == null){
            // Without a hook-provided interceptor, the empty one is stored only on the option and
            // Hibernate gets none, but DBSessionImpl still receives a non-null interceptor from
            // the option.
            dbCreationOption.setInterceptor(EmptyDBInterceptor.INSTANCE);
        }else{
            configuration.setInterceptor(dbCreationOption.getInterceptor());
        }
        return configuration.buildSessionFactory();
    }

    /**
     * 对于Session的内部实现类
     */
    private class DBSessionImpl implements DBSession {
        // 一个Session对应一个SessionFactoryItem
        private SessionFactoryItem item;
        private Session session;
        /**
         * Counts persist calls on this session so that doFlush can flush periodically.
         */
        private int times;
        private DBInterceptor interceptor;

        /**
         * 构造函数
         *
         * @param sessionFactoryItem sessionFactory的包装类
         */
        private DBSessionImpl(SessionFactoryItem sessionFactoryItem) {
            this.item = sessionFactoryItem;
            // The wrapper is counted on its item as soon as it is built; closeSession subtracts it
            // again.
            this.item.increaseSessionCount(this);
        }

        private void init(boolean isBatch, CacheMode cacheMode) {
            this.session = item.getSessionFactory().openSession();
            // The batch size is applied only when batch mode was requested and the session is a
            // JdbcSessionOwner; otherwise the configured default stays in effect.
            if (isBatch && session instanceof JdbcSessionOwner) {
                session.setJdbcBatchSize(BATCH_SIZE);
            }
            session.setCacheMode(cacheMode);
            // createSessionFactory has already made this interceptor non-null.
            this.interceptor = item.getCreationOption().getInterceptor();
        }

        @Override
        public void beginTransaction() {
            session.getTransaction().begin();
        }

        @Override
        public void commitTransaction() {
            session.getTransaction().commit();
        }

        @Override
        public void rollbackTransaction() {
            session.getTransaction().rollback();
        }

        @Override
        public void persist(Object object) throws Exception {
            session.persist(object);
            // The counter starts at zero and is incremented before doFlush checks it, so the first
            // flush happens on the 32768th persist.
            times++;
            doFlush();
        }

        private void doFlush() {
            // FLUSH_GAP is 32767, which has all low 15 bits set, so the mask is zero exactly when
            // times is a multiple of 32768: times 32768 or 65536 trigger a flush and clear, while
            // times 1 or 32767 do not.
            if ((times & FLUSH_GAP) == 0) {
                session.flush();
                session.clear();
            }
        }

        @Override
        public void delete(Object object) throws Exception {
            // Each delete flushes and clears at once, which detaches every entity this session had
            // loaded.
            session.delete(object);
            session.flush();
            session.clear();
        }

        @Override
        public Query createHibernateSelect(Class clazz, QueryCondition queryCondition, DataColumn... columns) {
            // The interceptor and the parser receive the array from ArrayUtils.clone rather than
            // the caller's columns.
            DataColumn[] cloneColumns = ArrayUtils.clone(columns);
            // 由Interceptor对queryCondition进行合成
            QueryCondition finalCondition = interceptor.onCreateQuery(clazz, queryCondition, cloneColumns);
            //生成query，并且对齐填充参数
            QueryInfo queryInfo = QueryConditionUtil.parseSelectQuery(clazz, finalCondition, cloneColumns);
            Query query = createQuery(queryInfo);
            //这里会拦截分页的使用。
            if (finalCondition.isCountLimitValid()) {
                // Paging is taken from the condition the interceptor returned, and skip and count
                // are narrowed from long to int.
                query.setFirstResult((int) finalCondition.getSkip());
                query.setMaxResults((int) finalCondition.getCount());
            }
            return query;
        }

        @Override
        public Query createHibernateDelete(Class clazz, QueryCondition queryCondition) {
            // Deletes pass an empty column array to the interceptor.
            QueryCondition finalCondition = interceptor.onCreateQuery(clazz, queryCondition, new DataColumn[0]);
            QueryInfo queryInfo = QueryConditionUtil.parseDeleteQuery(clazz, finalCondition);
            return createQuery(queryInfo);
        }

        @Override
        public Query createUpdateQuery(Class clazz, QueryCondition queryCondition, Map<String, Object> attributes) throws Exception {
            // An attributes map containing the key "id" is refused before any query is built.
            if (attributes.containsKey("id")) {
                throw new IllegalAccessException("couldn't update id!");
            }
            QueryCondition finalCondition = interceptor.onCreateQuery(clazz, queryCondition, new DataColumn[0]);
            QueryInfo queryInfo = QueryConditionUtil.createUpdateQuery(clazz, attributes, finalCondition);
            return createQuery(queryInfo);
        }

        @Override
        public Criteria createHibernateCriteria(Class clazz) throws Exception {
            final Criteria criteria = session.createCriteria(clazz);
            return interceptor.onCreateCriteria(criteria);
        }

        @Override
        public Query createHibernateQuery(String sql) throws Exception {
            // Raw HQL also passes through the interceptor and is marked cacheable, like the
            // generated queries.
            return interceptor.onCreateQuery(session.createQuery(sql)).setCacheable(true);
        }

        @Override
        public <T> T findOneById(Class<T> clazz, Serializable serializable) throws Exception {
            //将id交给interceptor处理
            Serializable realSerializable = interceptor.onGetById(clazz, serializable);
            // Hibernate receives the id returned by the interceptor, not the caller's id.
            return (T) session
                    .byId(clazz)
                    .load(realSerializable);
        }

        @Override
        public Object merge(Object obj) throws Exception {
            // Because merge flushes and clears immediately, the managed copy it returns is already
            // detached when the caller receives it.
            Object result = session.merge(obj);
            session.flush();
            session.clear();
            return result;
        }

        @Override
        public boolean isOpen() {
            return session.isOpen();
        }

        @Override
        public void closeSession() {
            session.close();
            // The item is compared with the manager's current field, so a factory is closed here
            // only when its item has been replaced and its last session is leaving.
            int remainCount = item.decreaseSessionCount(this);
            //当前session的sessionFactory为旧SessionFactory且已无session，则关闭旧的sessionFactory
            if (remainCount <= 0 && item != sessionFactoryItem) {
                // 关闭时SessionFactoryItem可能已经被替换，一个Item相当于一个版本。
                item.getSessionFactory().close();
            }
        }

        @Override
        public void doWork(Work work) {
            session.doWork(work);
        }

        @Override
        public void clear() {
            session.clear();
        }

        @Override
        public void flush() {
            session.flush();
        }

        private Query createQuery(QueryInfo queryInfo) {
            // 交给Interceptor处理生成的Query
            Query query = interceptor.onCreateQuery(session.createQuery(queryInfo.getHql())).setCacheable(true);
            //按序号填充参数
            int length = queryInfo.getParameters().size();
            // Parameters are bound by name, using the decimal index as the name, so the HQL in
            // QueryInfo must label its parameters 0, 1 and so on, in the same order as
            // getParameters.
            for (int i = 0; i < length; i++) {
                Object obj = queryInfo.getParameters().get(i);
                query.setParameter(String.valueOf(i), obj);
            }
            return query;
        }
    }
}
