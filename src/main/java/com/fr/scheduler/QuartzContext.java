/*
 * Holds the process-wide Quartz scheduler. initScheduler builds Quartz properties from the
 * Hibernate connection settings, the cluster mode, the tenant setting and QuartzConfig. It starts
 * the scheduler through FineScheduler, keeps it, and hands it to ScheduleJobManager. Failures are
 * logged rather than thrown. getScheduler therefore returns null before a successful start and
 * after destroy.
 */
package com.fr.scheduler;

import com.fr.cluster.ClusterBridge;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.log.FineLoggerFactory;
import com.fr.scheduler.quartz.QuartzConfig;
import com.fr.scheduler.tool.FineScheduler;
import com.fr.scheduler.tool.FineSchedulerPropertiesBuilder;
import com.fr.tenant.config.TenantConfig;
import org.quartz.Scheduler;

import java.util.Properties;

/**
 * Quartz 任务调度器核心处理类,单例模式
 *
 */
public class QuartzContext {

    /**
     * Null until initScheduler succeeds; destroy clears it again.
     */
    private Scheduler scheduler = null;
    private static final QuartzContext INSTANCE = new QuartzContext();

    private QuartzContext() {
    }

    /**
     * 获取任务调度器实例
     */
    public static QuartzContext getInstance() {
        return INSTANCE;
    }

    /**
     * 调度器初始化准备工作
     */
    public void initScheduler(Properties properties, Dialect dialect) {
        try {
            // FineScheduler has to be initialised before its scheduler is fetched, and the job
            // manager receives that started scheduler.
            FineScheduler.getInstance().initScheduler(initQuartzProperties(properties, dialect));
            scheduler = FineScheduler.getInstance().getScheduler();
            ScheduleJobManager.getInstance().init(scheduler);
            FineLoggerFactory.getLogger().info("Scheduler has been started...");
        } catch (Exception e) {
            // Every failure is only logged; if the job manager init throws, the scheduler field
            // has already been set.
            FineLoggerFactory.getLogger().error("Scheduler start error", e);
        }
    }

    private Properties initQuartzProperties(Properties properties, Dialect dialect) {
        // The username defaults to root and the password to an empty string when they are absent;
        // the driver and url have no defaults.
        FineSchedulerPropertiesBuilder.ClusterStep clusterStep = FineSchedulerPropertiesBuilder.newProperties()
                .driver(properties.getProperty("hibernate.connection.driver_class"))
                .url(properties.getProperty("hibernate.connection.url"))
                .username(properties.getProperty("hibernate.connection.username", "root"))
                .password(properties.getProperty("hibernate.connection.password", ""));

        FineSchedulerPropertiesBuilder.BuildStep buildStep;
        // Cluster mode passes a FineSchedulerClusterImpl plus this node's id; standalone mode
        // passes only the node id.
        if (ClusterBridge.isClusterMode()) {
            buildStep = clusterStep.cluster(new FineSchedulerClusterImpl(), ClusterBridge.getView().getCurrentId());
        } else {
            buildStep = clusterStep.standalone(ClusterBridge.getView().getCurrentId());
        }

        Properties connectionProviderProperties = new Properties();
        connectionProviderProperties.put("maxConnections", String.valueOf(QuartzConfig.getInstance().getMaxConnections()));
        // Integer.parseInt throws when hibernate.maxWait is missing or not numeric, which ends up
        // in initScheduler's catch. parseBoolean turns a missing testOnBorrow into false, so
        // "true" stays "true" and absent becomes "false".
        connectionProviderProperties.put("maxWait", String.valueOf(Integer.parseInt(properties.getProperty("hibernate.maxWait"))));
        connectionProviderProperties.put("validateOnCheckout", String.valueOf(Boolean.parseBoolean(properties.getProperty("hibernate.testOnBorrow"))));
        connectionProviderProperties.put("validationQuery", properties.getProperty("hibernate.validationQuery"));

        // A scheduler name provider is registered only when multi-tenancy is on.
        if (TenantConfig.getInstance().isMultiTenantOpen()) {
            buildStep.schedulerNameProvider("com.fr.scheduler.tenant.SchedulerTenantProvider");
        }

        return buildStep
                .connectionProvider("com.fr.scheduler.ScheduleConnection")
                .schema(properties.getProperty("hibernate.default_schema"))
                .threadCount(QuartzConfig.getInstance().getThreadCount())
                .connectionProviderProperties(connectionProviderProperties)
                .driverDelegate(dialect.quartzDelegateClass())
                .classLoadHelper("com.fr.scheduler.QuartzFineClassLoadHelper")
                .build();
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    /**
     * 关闭调度器并执行清理
     */
    public void destroy() {
        // Calling destroy before a successful start, or a second time, does nothing.
        if (scheduler == null) {
            return;
        }

        try {
            // The field is cleared before shutdown, so even if shutdown throws, later destroy
            // calls return early and getScheduler already reports null.
            scheduler = null;
            FineScheduler.getInstance().shutdownScheduler();
            ScheduleJobManager.getInstance().destroy();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }
}
