/*
 * Loads the database cache settings from config/ehcache.db.properties in the work resource and
 * exposes them through getters, falling back to built-in defaults. getInstance triggers the load
 * on every call, but checkConfig is synchronized and marks the config loaded before reading, so
 * the file is read at most once, even when reading fails. readValue parses each key with a
 * type-specific reader, and a missing or unparsable value keeps its default. Disk size and disk
 * store path are read only when the persistence type is not NONE.
 */
package com.fr.cache.db;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.workspace.WorkContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DefaultDBCacheConfig {
    private static final String CUSTOM_LOG_FORMAT = "Load custom property {}#{}={}";
    private static final String DEFAULT_LOG_FORMAT = "Load default property {}#{}={}";

    private static final String CONFIG_FILE = "ehcache.db.properties";
    private static final String DISABLE_CACHE = "disableCache";
    private static final String ETERNAL_KEY = "eternal";
    private static final String TIME_TO_IDLE_SECOND = "timeToIdleSecond";
    private static final String TIME_TO_LIVE_SECOND = "timeToLiveSecond";
    private static final String MEMORY_STORE_EVICTION_POLICY = "memoryStoreEvictionPolicy";
    private static final String DISK_EXPIRY_THREAD_INTERVAL_SECOND = "diskExpiryThreadIntervalSeconds";
    private static final String PERSISTENCE_TYPE = "persistenceType";
    private static final String PERSISTENCE_SYNCHRONOUS_WRITES = "persistenceSynchronousWrites";
    private static final String RECYCLE_CACHE_MEMORY_INTERVAL = "recycleCacheMemoryInterval";
    private static final String REPORT_CACHE_STATUS_INTERVAL = "reportCacheStatusInterval";
    private static final String MAX_BYTES_LOCAL_HEAP = "maxBytesLocalHeap";

    private static final String MAX_BYTES_LOCAL_DISK = "maxBytesLocalDisk";
    private static final String DISK_STORE_PATH = "diskStore";

    private static final String DEFAULT_MEMORY_STORE_EVICTION_POLICY = "LRU";
    private static final String DEFAULT_PERSISTENCE_TYPE = "NONE";
    private static final String DEFAULT_MAX_BYTES_LOCAL_HEAP = "256M";
    private static final String DEFAULT_MAX_BYTES_LOCAL_DISK = "10G";

    /**
     * The instance is created when InstanceHolder is first touched, that is on the first
     * getInstance call.
     */
    private static final class InstanceHolder {
        static final DefaultDBCacheConfig instance = new DefaultDBCacheConfig();
    }

    public static DefaultDBCacheConfig getInstance() {
        InstanceHolder.instance.checkConfig();
        return InstanceHolder.instance;
    }

    private DefaultDBCacheConfig() {
    }

    /**
     * Set before the file is read, so an empty file or a failed load is never retried and the
     * fields keep their initializers.
     */
    private volatile boolean configLoaded = false;

    /**
     * These initializers survive only when the file is empty or fails to load; a successful
     * readConfig assigns every field, with the same defaults for missing keys, except that
     * diskStorePath defaults to an empty string there and both disk settings become empty under
     * NONE.
     */
    private boolean disableCache = false;
    private boolean eternal = false;
    private int timeToIdleSecond = 120;
    private int timeToLiveSecond = 120;
    private String memoryStoreEvictionPolicy = DEFAULT_MEMORY_STORE_EVICTION_POLICY;
    private long diskExpiryThreadIntervalSeconds = 120;
    private String persistenceType = DEFAULT_PERSISTENCE_TYPE;
    private boolean persistenceSynchronousWrites = false;
    private int recycleCacheMemoryInterval = 0;
    private int reportCacheStatusInterval = 0;
    private String maxBytesLocalHeap = DEFAULT_MAX_BYTES_LOCAL_HEAP;
    private String maxBytesLocalDisk = DEFAULT_MAX_BYTES_LOCAL_DISK;
    /**
     * Null until a config file is read; then an empty string unless set while persistence is not
     * NONE.
     */
    private String diskStorePath;

    public boolean isDisableCache() {
        return disableCache;
    }

    public boolean isEternal() {
        return eternal;
    }

    public int getTimeToIdleSecond() {
        return timeToIdleSecond;
    }

    public int getTimeToLiveSecond() {
        return timeToLiveSecond;
    }

    public String getMemoryStoreEvictionPolicy() {
        return memoryStoreEvictionPolicy;
    }

    public long getDiskExpiryThreadIntervalSeconds() {
        return diskExpiryThreadIntervalSeconds;
    }

    public String getPersistenceType() {
        return persistenceType;
    }

    public boolean isPersistenceSynchronousWrites() {
        return persistenceSynchronousWrites;
    }

    public int getReportCacheStatusInterval() {
        return reportCacheStatusInterval;
    }

    public int getRecycleCacheMemoryInterval() {
        return recycleCacheMemoryInterval;
    }

    public String getMaxBytesLocalHeap() {
        return maxBytesLocalHeap;
    }

    public String getDiskStorePath() { return diskStorePath; }

    public String getMaxBytesLocalDisk() { return maxBytesLocalDisk; }

    private synchronized void checkConfig() {
        if (configLoaded) {
            return;
        }
        configLoaded = true;
        byte[] bytes = WorkContext.getWorkResource().readFully(StableUtils.pathJoin("config", CONFIG_FILE));
        if (ArrayUtils.isEmpty(bytes)) {
            FineLoggerFactory.getLogger().info("Empty {} found, use default.", CONFIG_FILE);
            return;
        }
        // Only an IOException from loading is caught here; per-key parse errors are handled inside
        // readValue.
        try(InputStream input = new ByteArrayInputStream(bytes)) {
            readConfig(input);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().warn(e, "Load {} failed, fallback default", CONFIG_FILE);
        }
    }

    /**
     * Properties.load is the only step that can throw here, and it runs before any field is
     * assigned, so a failure leaves every field at its initializer.
     */
    private void readConfig(InputStream input) throws IOException {
        Properties properties = new Properties();
        properties.load(input);
        this.disableCache = readValue(properties, DISABLE_CACHE, false, BOOLEAN_READER);
        this.eternal = readValue(properties, ETERNAL_KEY, false, BOOLEAN_READER);
        this.timeToIdleSecond = readValue(properties, TIME_TO_IDLE_SECOND, 120, INT_READER);
        this.timeToLiveSecond = readValue(properties, TIME_TO_LIVE_SECOND, 120, INT_READER);
        this.memoryStoreEvictionPolicy = readValue(properties, MEMORY_STORE_EVICTION_POLICY,
                DEFAULT_MEMORY_STORE_EVICTION_POLICY, STRING_READER);
        this.diskExpiryThreadIntervalSeconds =
                readValue(properties, DISK_EXPIRY_THREAD_INTERVAL_SECOND, 120L, LONG_READER);
        this.persistenceType = readValue(properties, PERSISTENCE_TYPE, DEFAULT_PERSISTENCE_TYPE, STRING_READER);
        this.persistenceSynchronousWrites = readValue(properties, PERSISTENCE_SYNCHRONOUS_WRITES, false, BOOLEAN_READER);
        this.recycleCacheMemoryInterval = readValue(properties, RECYCLE_CACHE_MEMORY_INTERVAL, 0, INT_READER);
        this.reportCacheStatusInterval = readValue(properties, REPORT_CACHE_STATUS_INTERVAL, 0, INT_READER);
        this.maxBytesLocalHeap = readValue(properties, MAX_BYTES_LOCAL_HEAP, DEFAULT_MAX_BYTES_LOCAL_HEAP, STRING_READER);
        // Exact, case-sensitive comparison: any other spelling, such as none, takes the disk
        // branch.
        if (!persistenceType.equals(DEFAULT_PERSISTENCE_TYPE)) {
            this.maxBytesLocalDisk = readValue(properties, MAX_BYTES_LOCAL_DISK, DEFAULT_MAX_BYTES_LOCAL_DISK, STRING_READER);
            this.diskStorePath = readValue(properties, DISK_STORE_PATH, "", STRING_READER);
        } else {
            FineLoggerFactory.getLogger().info(
                    "Persistence strategy NONE is set for cache, below properties will not be applied:\n{}",
                    DISK_STORE_PATH + ", " + MAX_BYTES_LOCAL_DISK);
            // Under NONE the disk getters return empty strings, not the 10G default.
            diskStorePath = "";
            maxBytesLocalDisk = "";
        }

    }

    /**
     * Returns the trimmed property parsed by the reader, or def when the key is missing or the
     * reader throws IllegalArgumentException, which includes NumberFormatException. For example a
     * timeToIdleSecond value of " 300 " gives 300, while abc logs a warning and keeps 120. At
     * debug level it logs whether the default or the custom value was used.
     */
    private <T> T readValue(Properties properties, String key, T def, ValueReader<T> valueReader) {
        String val = properties.getProperty(key);
        T result = def;
        boolean useDefault = true;
        if (val != null) {
            try {
                result = valueReader.readVal(val.trim());
                useDefault = false;
            } catch (IllegalArgumentException e) {
                FineLoggerFactory.getLogger().warn(e, "Load int property {}#{} failed, fallback default: {}.",
                        CONFIG_FILE, key, def);
            }
        }
        if (FineLoggerFactory.getLogger().isDebugEnabled()) {
            FineLoggerFactory.getLogger().debug(useDefault ? DEFAULT_LOG_FORMAT : CUSTOM_LOG_FORMAT, CONFIG_FILE, key, result);
        }
        return result;
    }

    /**
     * Parser for one property type; IllegalArgumentException is the only failure readValue falls
     * back from.
     */
    private interface ValueReader<T> {
        T readVal(String val) throws IllegalArgumentException;
    }


    /**
     * Boolean.parseBoolean never throws: true in any letter case gives true, and any other text,
     * including typos, gives false.
     */
    private static final ValueReader<Boolean> BOOLEAN_READER = new ValueReader<Boolean>() {
        @Override
        public Boolean readVal(String val) throws IllegalArgumentException {
            return Boolean.parseBoolean(val);
        }
    };

    private static final ValueReader<String> STRING_READER = new ValueReader<String>() {
        @Override
        public String readVal(String val) throws IllegalArgumentException {
            return val;
        }
    };

    /**
     * Non-numeric or out-of-range text throws NumberFormatException, and readValue keeps the
     * default.
     */
    private static final ValueReader<Long> LONG_READER = new ValueReader<Long>() {
        @Override
        public Long readVal(String val) throws IllegalArgumentException {
            return Long.parseLong(val);
        }
    };

    /**
     * Same fallback as the long reader, with int range, so 3000000000 keeps the default.
     */
    private static final ValueReader<Integer> INT_READER = new ValueReader<Integer>() {
        @Override
        public Integer readVal(String val) throws IllegalArgumentException {
            return Integer.parseInt(val);
        }
    };
}
