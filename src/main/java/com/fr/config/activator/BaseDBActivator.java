/*
 * Brings up the configuration database context when the module starts and tears it down when it
 * stops. prepare binds an EntityKeyValidator to the base entity key. start then reads the entity
 * classes registered under that key, checks them and adds them to a new DBContext, along with a
 * second-level cache region unless caching is disabled. It initializes the context on a separate
 * named thread under a time limit. Only after a successful init is the context published to
 * BaseDBEnv and DBContextManager; later start calls see it there and return early, and stop
 * destroys it.
 */
package com.fr.config.activator;

import com.fr.cache.db.DefaultDBCacheConfig;
import com.fr.cache.db.DefaultDBCacheRegion;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.config.BaseDBEnv;
import com.fr.intelli.record.FocusPoint;
import com.fr.intelli.record.MetricRegistry;
import com.fr.intelli.record.Original;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.properties.encryption.EncryptionProperties;
import com.fr.properties.finedb.FineDBProperties;
import com.fr.stable.db.DBContext;
import com.fr.stable.db.DBContextManager;
import com.fr.stable.db.constant.BaseDBConstant;
import com.fr.stable.db.option.DBOption;
import com.fr.stable.db.tool.EntityChecker;
import com.fr.stable.db.tool.EntityKeyValidator;
import com.fr.stable.lifecycle.ErrorType;
import com.fr.stable.lifecycle.FineLifecycleFatalError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class BaseDBActivator extends Activator implements Prepare {
    /**
     * Seconds, not milliseconds: task.get uses TimeUnit.SECONDS, so init may run up to 1500 s,
     * that is 25 minutes, before the wait gives up.
     */
    private static final int TIMEOUT = 1500;
    /**
     * Sentinel duration recorded when init returns false, so failed attempts are still reported to
     * the metric.
     */
    private static final long ERROR_TIME = -1L;
    private static final String FINE_DB_INIT_ID = "FR-F1003";
    private static final String FINE_DB_INIT = "FineDB init time";
    private static final String TIME = "time";

    @Override
    public void start() {
        DBContext dbContext = BaseDBEnv.getDBContext();
        // Encryption properties are loaded even when the context already exists, because this runs
        // before the early return.
        EncryptionProperties.getInstance().tryLoad();
        //如果上下文环境已经存在了, 就不初始化
        if (dbContext != null) {
            return;
        }
        //实例化一个dbContext的实体, 并设置entity的Class
        //做一些初始化和加载的准备
        final DBContext context = DBContext.create();
        final DBOption dbOption = FineDBProperties.getInstance().get();
        // FineDB's second-level cache, set as config/ehcache.db.properties says.
        if (!DefaultDBCacheConfig.getInstance().isDisableCache()) {
            context.setCacheRegionProvider(DefaultDBCacheRegion.create("finedb"));
        }
        // Classes registered under BASE_ENTITY_KEY; a null list means none, and the context is
        // then created with no entity classes added.
        List<Class> classes = findMutable(BaseDBConstant.BASE_ENTITY_KEY);
        if (classes != null) {
            EntityChecker.check(classes.toArray(new Class[0]));
            //添加entityClasses
            for (Class clazz : classes) {
                context.addEntityClass(clazz);
            }
        }

        // The latch makes the calling thread wait until the task has started on the worker thread,
        // so the timing and timeout below begin when init begins.
        final CountDownLatch count = new CountDownLatch(1);
        ExecutorService service = newSingleThreadExecutor(new NamedThreadFactory("BaseDBActivator"));
        try {
            FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    count.countDown();
                    try {
                        //初始化dbContext
                        context.init(dbOption);
                    } catch (Exception e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                        return false;
                    }
                    return true;
                }
            });
            service.submit(task);
            count.await();
            // Taken after the latch, so the recorded duration starts roughly with init; a
            // TimeoutException from get skips both metric calls and goes straight to the catch.
            long time = System.currentTimeMillis();
            if (task.get(TIMEOUT, TimeUnit.SECONDS)) {
                recordFineDBInit(System.currentTimeMillis() - time);
            } else {
                recordFineDBInit(ERROR_TIME);
                // This exception is caught just below, so every failure, including a timeout or an
                // interruption, leaves start as a FineLifecycleFatalError naming the configured
                // URL.
                throw new IllegalStateException("DBContext init failed");
            }
            // Reached only after a successful init; on failure BaseDBEnv keeps no context, so a
            // later start passes the null check and tries again.
            BaseDBEnv.setDBContext(context);
            DBContextManager.getInstance().registerDBContext(context);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("FineDB is not available!");
            throw new FineLifecycleFatalError("Please check the database service to ensure that it is available " + FineDBProperties.getInstance().get().getUrl(), ErrorType.FINEDB);
        } finally {
            // shutdown does not interrupt an init still running after a timeout; it only stops the
            // executor from accepting new tasks.
            service.shutdown();
        }

    }

    /**
     * Submits the duration as a focus point only when FineDB uses its default option; with custom
     * database settings nothing is recorded.
     */
    private void recordFineDBInit(long time) {
        if (!FineDBProperties.getInstance().isUsingDefaultOption()) {
            return;
        }
        Map<String, Object> values = new HashMap<>();
        values.put(TIME, time);
        MetricRegistry.getMetric().submit(FocusPoint.create(FINE_DB_INIT_ID, FINE_DB_INIT, Original.EMBED, values));
    }

    @Override
    public void stop() {
        // Resetting the context to null lets a following start pass its existence check and build
        // a new context.
        DBContext dbContext = BaseDBEnv.getDBContext();
        if (dbContext != null) {
            dbContext.destroy();
            BaseDBEnv.setDBContext(null);
        }
        FineDBProperties.getInstance().clear();
    }

    @Override
    public void prepare() {
        //绑定BaseEntityKey得checker
        bindValidator(BaseDBConstant.BASE_ENTITY_KEY, new EntityKeyValidator());
    }
}
