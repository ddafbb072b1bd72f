package com.fr.scheduler.tool;

import com.fr.stable.StringUtils;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.spi.InstanceIdGenerator;

import java.util.Map;
import java.util.Properties;

/**
 * Builds the Quartz properties of the program's scheduler: a JDBC job store in the tables QRTZ_*
 * of the given database, reached through a connection provider named by class. The steps go
 * connection settings, then standalone or cluster, then the rest.
 */
public class FineSchedulerPropertiesBuilder {

    /**
     * The class of the {@link SchedulerNameProvider}, read by {@link FineScheduler}.
     */
    public static final String SCHEDULER_NAME_PROVIDER = "org.quartz.scheduler.schedulerNameProvider";

    private static final String DATA_SOURCE = "FineDB";
    private static final String DATA_SOURCE_PREFIX = StdSchedulerFactory.PROP_DATASOURCE_PREFIX + "." + DATA_SOURCE + ".";
    private static final String TABLE_PREFIX = "QRTZ_";

    private final Properties properties = new Properties();

    private FineSchedulerPropertiesBuilder() {
        properties.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
        properties.setProperty(StdSchedulerFactory.PROP_SCHED_MAKE_SCHEDULER_THREAD_DAEMON, "true");
        properties.setProperty(StdSchedulerFactory.PROP_THREAD_POOL_CLASS, "org.quartz.simpl.SimpleThreadPool");
        properties.setProperty(StdSchedulerFactory.PROP_THREAD_POOL_PREFIX + ".makeThreadsDaemons", "true");
        properties.setProperty(StdSchedulerFactory.PROP_JOB_STORE_CLASS, "org.quartz.impl.jdbcjobstore.JobStoreTX");
        properties.setProperty(StdSchedulerFactory.PROP_JOB_STORE_PREFIX + ".dataSource", DATA_SOURCE);
        properties.setProperty(StdSchedulerFactory.PROP_JOB_STORE_PREFIX + ".tablePrefix", TABLE_PREFIX);
    }

    public static FineSchedulerPropertiesBuilder newProperties() {
        return new FineSchedulerPropertiesBuilder();
    }

    public FineSchedulerPropertiesBuilder driver(String driver) {
        return dataSource("driver", driver);
    }

    public FineSchedulerPropertiesBuilder url(String url) {
        return dataSource("URL", url);
    }

    public FineSchedulerPropertiesBuilder username(String username) {
        return dataSource("user", username);
    }

    public ClusterStep password(String password) {
        dataSource("password", password);
        return new ClusterStep();
    }

    private FineSchedulerPropertiesBuilder dataSource(String name, String value) {
        if (value != null) {
            properties.setProperty(DATA_SOURCE_PREFIX + name, value);
        }
        return this;
    }

    public class ClusterStep {

        private ClusterStep() {
        }

        /**
         * The job store is shared with the other nodes; the instance is the node.
         */
        public BuildStep cluster(InstanceIdGenerator generator, String id) {
            properties.setProperty(StdSchedulerFactory.PROP_JOB_STORE_PREFIX + ".isClustered", "true");
            properties.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_ID_GENERATOR_CLASS, generator.getClass().getName());
            properties.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_ID, StringUtils.isEmpty(id) ? StdSchedulerFactory.AUTO_GENERATE_INSTANCE_ID : id);
            return new BuildStep();
        }

        public BuildStep standalone(String id) {
            if (StringUtils.isNotEmpty(id)) {
                properties.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_ID, id);
            }
            return new BuildStep();
        }
    }

    public class BuildStep {

        private BuildStep() {
        }

        public BuildStep schedulerNameProvider(String providerClass) {
            properties.setProperty(SCHEDULER_NAME_PROVIDER, providerClass);
            return this;
        }

        public BuildStep connectionProvider(String providerClass) {
            properties.setProperty(DATA_SOURCE_PREFIX + StdSchedulerFactory.PROP_CONNECTION_PROVIDER_CLASS, providerClass);
            return this;
        }

        /**
         * The tables are looked for in this schema; none, the connection's default schema.
         */
        public BuildStep schema(String schema) {
            if (StringUtils.isNotEmpty(schema)) {
                properties.setProperty(StdSchedulerFactory.PROP_JOB_STORE_PREFIX + ".tablePrefix", schema + "." + TABLE_PREFIX);
            }
            return this;
        }

        public BuildStep threadCount(int threadCount) {
            properties.setProperty(StdSchedulerFactory.PROP_THREAD_POOL_PREFIX + ".threadCount", String.valueOf(threadCount));
            return this;
        }

        /**
         * Settings of the connection provider (set on it by name).
         */
        public BuildStep connectionProviderProperties(Properties providerProperties) {
            for (Map.Entry<Object, Object> entry : providerProperties.entrySet()) {
                properties.setProperty(DATA_SOURCE_PREFIX + entry.getKey(), String.valueOf(entry.getValue()));
            }
            return this;
        }

        public BuildStep driverDelegate(String delegateClass) {
            properties.setProperty(StdSchedulerFactory.PROP_JOB_STORE_PREFIX + ".driverDelegateClass", delegateClass);
            return this;
        }

        public BuildStep classLoadHelper(String helperClass) {
            properties.setProperty(StdSchedulerFactory.PROP_SCHED_CLASS_LOAD_HELPER_CLASS, helperClass);
            return this;
        }

        public Properties build() {
            Properties result = new Properties();
            result.putAll(properties);
            return result;
        }
    }
}
