/*
 * Keeps keyed state in named hash tables on a Redis-style server reached through StoreTemplate and
 * a pooled FineStore client. Values are serialized to bytes under a field per key. Optional expiry
 * is kept as an "accessMillis#activeMillis" entry in a shared expiry hash. Optional aliases link
 * keys in both directions through sets. Every name starts with the service prefix. A daemon thread
 * started by the constructor periodically sweeps the expiry hash and deletes entries that have
 * expired. Reads in the meantime treat such entries as absent and push the access time forward on
 * each hit.
 */
package com.fr.store;

import com.fr.collections.cluster.params.FineScanParams;
import com.fr.collections.cluster.params.FineScanResult;
import com.fr.collections.config.redis.RedisCollectionConfig;
import com.fr.common.util.Collections;
import com.fr.general.log.MessageFormatter;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.transform.FunctionRecorder;
import com.fr.serialization.Serializer;
import com.fr.stable.StringUtils;
import org.apache.commons.lang3.SerializationUtils;
import com.fr.store.access.AccessActionCallback;
import com.fr.store.access.ResourceHolder;
import com.fr.store.fun.impl.RedisStateServiceComponent;
import com.fr.store.impl.AbstractStore;
import com.fr.store.impl.StoreTemplate;
import com.fr.store.impl.TransactionResource;
import com.fr.store.impl.accessor.FineStorePool;
import com.fr.store.impl.accessor.api.FineStore;
import com.fr.store.impl.accessor.api.FineStoreTransaction;
import com.fr.store.impl.accessor.api.FineStoreWrapper;
import com.fr.store.impl.accessor.api.impl.FineJedisStandalonePool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@FunctionRecorder
public class StateStore extends AbstractStore implements CleanCapable, StorageStatistics {
    /**
     * Name of the shared hash holding expiry records; like every table it is prefixed through
     * decorationTableName before use.
     */
    private static final String EXPIRE_KEY_TABLE = "expire_key_table";
    /**
     * Joins the decorated table name and a key into a "tableKey", for example "svc" + "orders" +
     * "^" + "k1" gives "svcorders^k1"; because '^' is a regex metacharacter, every split on it
     * escapes it with a backslash.
     */
    private static final String TABLE_KEY_SEPARATOR = "^";
    /**
     * Joins the decorated table name and an alias into the name of the set holding that alias's
     * tableKeys, e.g. "svcorders~a".
     */
    private static final String TABLE_ALIAS_SEPARATOR = "~";
    private static final String TIME_SEPARATOR = "#";
    /**
     * Any activeTime of zero or below, including this one, makes doSave drop the key's expiry
     * record, so the value is kept until it is deleted.
     */
    private static final Long NO_EXPIRED = -1L;
    /**
     * Passed to HSCAN as the COUNT hint for each batch of the expiry sweep.
     */
    private static final int HSCAN_COUNT = 100;
    /**
     * HSCAN both starts from and signals completion with cursor "0".
     */
    private static final String CURSOR_START = "0";
    /**
     * Prepended with no separator to every table name, including the expiry table, so two services
     * with different ids keep apart.
     */
    private final String TABLE_NAME_PREFIX;
    /**
     * Milliseconds the clean thread sleeps before each expiry sweep.
     */
    private final int EXPIRE_STATE_REMOVE_INTERVAL;
    private final CleanThread CLEAN_THREAD = new CleanThread(StateStore.class.getName() + " clean Thread");

    public StateStore(String serviceId, int interval) {
        this.TABLE_NAME_PREFIX = serviceId;
        this.EXPIRE_STATE_REMOVE_INTERVAL = interval;
        // Started only after both final fields are assigned, since the thread reads the prefix and
        // interval as soon as it runs.
        CLEAN_THREAD.start();
    }

    @Override
    public void clean() {
        // Interrupting ends the sweep loop in CleanThread.run, whether the thread is sleeping or
        // gets the interrupt at its next sleep; the pool is destroyed afterwards regardless.
        if (!CLEAN_THREAD.isInterrupted()) {
            CLEAN_THREAD.interrupt();
        }
        FineStorePool.getInstance().destroy();
    }

    @Override
    public long getCount(final String tableName) {
        return StoreTemplate.getInstance().execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                // HLEN counts every field still in the hash, so entries that have logically
                // expired but not yet been swept are included.
                return ((FineStore) resourceHolder.getResource()).hlen(decorationTableName(tableName));
            }
        });
    }


    @Override
    public void save(String tableName, String key, Object value) throws Exception {
        doSave(tableName, key, value, null, null, NO_EXPIRED);
    }

    @Override
    public void save(String tableName, String key, Object value, Serializer serializer) throws Exception {
        doSave(tableName, key, value, serializer, null, NO_EXPIRED);
    }

    @Override
    public void save(String tableName, String key, Object value, long activeTime) throws Exception {
        doSave(tableName, key, value, null, null, activeTime);
    }

    @Override
    public void save(String tableName, String key, Object value, Serializer serializer, long activeTime) throws Exception {
        doSave(tableName, key, value, serializer, null, activeTime);
    }


    @Override
    public void delete(final String tableName, final String key) {
        // The tableKey doubles as the field name in the expiry hash and as the name of the set
        // listing this key's alias sets.
        final String expireKey = concat(decorationTableName(tableName), TABLE_KEY_SEPARATOR, key);
        StoreTemplate.getInstance().executeFindWhenTransaction(new AccessActionCallback<Void>() {
            @Override
            public Void doInServer(ResourceHolder resourceHolder) {
                TransactionResource transactionResource = (TransactionResource) resourceHolder.getResource();
                FineStoreTransaction fineStoreTransaction = transactionResource.getTransaction();
                FineStore fineStore = transactionResource.getClient();
                // Removes the value, then its expiry record, then the key from each alias set that
                // lists it, then the key's own alias set.
                fineStoreTransaction.hdel(getUnicode(decorationTableName(tableName)), getUnicode(key));
                fineStoreTransaction.hdel(getExpireKeyTableName(), expireKey);
                // The alias set is read through the plain client, while the removals below are
                // issued on the transaction object.
                Set<String> aliasKeys = fineStore.smembers(expireKey);
                if (aliasKeys != null && aliasKeys.size() > 0) {
                    for (String aliasKey : aliasKeys) {
                        fineStoreTransaction.srem(aliasKey, expireKey);
                    }
                }
                fineStoreTransaction.del(expireKey);
                return null;
            }
        });
    }

    @Override
    public void deleteAlias(String tableName, String alias) {
        final String tableAliasKey = concat(decorationTableName(tableName), TABLE_ALIAS_SEPARATOR, alias);
        // The members are read in a separate call before the transaction, so keys added to the
        // alias after this read are not deleted.
        final Set<String> keys = StoreTemplate.getInstance().execute(new AccessActionCallback<Set<String>>() {
            @Override
            public Set<String> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).smembers(tableAliasKey);
            }
        });
        if (keys != null) {
            StoreTemplate.getInstance().executeFindWhenTransaction(new AccessActionCallback<Void>() {
                @Override
                public Void doInServer(ResourceHolder resourceHolder) {
                    TransactionResource transactionResource = ((TransactionResource) resourceHolder.getResource());
                    FineStoreTransaction fineStoreTransaction = transactionResource.getTransaction();
                    FineStore fineStore = transactionResource.getClient();
                    for (String aliasAndKey : keys) {
                        // Members are tableKeys, so with prefix "svc", table "t" and member
                        // "svct^k1" the split yields "k1"; the key itself is re-decorated below.
                        String key = aliasAndKey.split("\\" + TABLE_KEY_SEPARATOR)[1];
                        String expireKey = concat(decorationTableName(tableName), TABLE_KEY_SEPARATOR, key);
                        fineStoreTransaction.hdel(getUnicode(decorationTableName(tableName)), getUnicode(key));
                        fineStoreTransaction.hdel(getExpireKeyTableName(), expireKey);
                        Set<String> aliasKeys = fineStore.smembers(expireKey);
                        // Each key is cleaned the same way delete does it, but all keys share one
                        // transaction callback instead of one per key.
                        if (aliasKeys != null) {
                            for (String aliasKey : aliasKeys) {
                                fineStoreTransaction.srem(aliasKey, expireKey);
                            }
                        }
                        fineStoreTransaction.del(expireKey);
                    }

                    return null;
                }
            });
        }
    }

    @Override
    public void save(String tableName, String key, Object value, Converter converter) throws Exception {
        // Passing 0L is not positive, so it behaves like NO_EXPIRED and clears any existing expiry
        // record.
        save(tableName, key, value, converter, 0L);
    }

    @Override
    public void save(String tableName, String key, Object value, Converter converter, long activeTime) throws Exception {
        doSave(tableName, key, value, null, converter, activeTime);
    }

    /**
     * All save overloads end here; serializer and converter are each optional and may be null.
     */
    private void doSave(final String tableName, final String key, final Object value, Serializer serializer, Converter converter, final long activeTime) throws Exception {

        // Serialization and alias creation happen before the transaction opens, so a failing
        // converter throws out of save before anything is written.
        final byte[] toSave = writeObject(value, serializer);
        final String[] alias = converter != null ? converter.createAlias(value) : null;
        StoreTemplate.getInstance().executeWithTransaction(new AccessActionCallback<Void>() {
            @Override
            public Void doInServer(ResourceHolder resourceHolder) {
                FineStoreTransaction fineStoreTransaction = (FineStoreTransaction) resourceHolder.getResource();
                fineStoreTransaction.hset(getUnicode(decorationTableName(tableName)), getUnicode(key), toSave);
                String aliasKey;
                String tableKey = concat(decorationTableName(tableName), TABLE_KEY_SEPARATOR, key);
                if (alias != null && alias.length > 0) {
                    for (String anAlias : alias) {
                        aliasKey = concat(decorationTableName(tableName), TABLE_ALIAS_SEPARATOR, anAlias);
                        // Links are written both ways: the alias set gains the tableKey and the
                        // tableKey set gains the alias set name, which lets delete and deleteAlias
                        // undo both sides.
                        fineStoreTransaction.sadd(aliasKey, tableKey);
                        fineStoreTransaction.sadd(tableKey, aliasKey);
                    }
                }
                // The record stores the save time and the active time, e.g. "1700000000000#30000",
                // which get and the sweep compare against the current time.
                if (activeTime > 0L) {
                    FineLoggerFactory.getLogger().debug("table {},key {},value {}", getExpireKeyTableName(), concat(decorationTableName(tableName), TABLE_KEY_SEPARATOR, key), concat(String.valueOf(System.currentTimeMillis()), TIME_SEPARATOR, String.valueOf(activeTime)));
                    fineStoreTransaction.hset(getExpireKeyTableName(), concat(decorationTableName(tableName), TABLE_KEY_SEPARATOR, key), concat(String.valueOf(System.currentTimeMillis()), TIME_SEPARATOR, String.valueOf(activeTime)));
                } else {
                    // Saving without a positive activeTime over a key that had one makes it
                    // permanent, because its old expiry record is removed.
                    fineStoreTransaction.hdel(getExpireKeyTableName(), tableKey);
                }
                return null;
            }
        });
    }

    @Override
    public List<Object> getAlias(String tableName, String alias) throws Exception {
        String tableAliasKey = concat(decorationTableName(tableName), TABLE_ALIAS_SEPARATOR, alias);
        Set<String> keys = StoreTemplate.getInstance().execute(new AccessActionCallback<Set<String>>() {
            @Override
            public Set<String> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).smembers(tableAliasKey);
            }
        });
        List<Object> result = new LinkedList<Object>();
        if (keys != null) {
            for (String aliasAndKey : keys) {
                String key = aliasAndKey.split("\\" + TABLE_KEY_SEPARATOR)[1];
                // Each value goes through get, so expired keys are skipped and live keys have
                // their access time pushed forward as a side effect.
                Object o = get(tableName, key);
                if (o != null) {
                    result.add(o);
                }
            }
        }
        return result;
    }

    @Override
    public Object get(String tableName, final String key) throws Exception {
        return get(tableName, key, null);
    }

    /**
     * Reads with the serializer that saved the value; null reads with the default one.
     */
    @Override
    public Object get(String tableName, final String key, final Serializer serializer) throws Exception {

        // Keys without an expiry record are read directly; keys with one are checked and refreshed
        // first. Deserialization errors are logged and turned into a null result rather than
        // thrown.
        final String expireKey = concat(decorationTableName(tableName), TABLE_KEY_SEPARATOR, key);
        return StoreTemplate.getInstance().executeFindWhenTransaction(new AccessActionCallback<Object>() {
            @Override
            public Object doInServer(ResourceHolder resourceHolder) {
                TransactionResource transactionResource = ((TransactionResource) resourceHolder.getResource());
                // 取一个链接
                FineStore fineStore = transactionResource.getClient();
                String times = fineStore.hget(getExpireKeyTableName(), expireKey);

                // 未被设置过，直接查
                if (times == null) {
                    byte[] o = fineStore.hget(getUnicode(decorationTableName(tableName)), getUnicode(key));
                    if (o != null) {
                        try {
                            return readObject(o, serializer);
                        } catch (Exception e) {
                            FineLoggerFactory.getLogger().error(e, "[StateService] StateStore get {} from {} failed!", key, tableName);
                        }
                    } else {
                        FineLoggerFactory.getLogger().debug("[StateService] StateStore get {} from {} is empty!", key, tableName);
                    }
                    return null;
                }

                // The record holds the last access time and the active time: for "1000#500" the
                // key stays readable through time 1500.
                String[] parts = times.split(TIME_SEPARATOR);
                long accessTime = Long.parseLong(parts[0]);
                long activeInterval = Long.parseLong(parts[1]);
                long now = System.currentTimeMillis();

                // 逻辑过期判断
                if (now > accessTime + activeInterval) {
                    // An expired value is reported as null here but left in place; only the clean
                    // thread or an explicit delete removes it.
                    FineLoggerFactory.getLogger().debug("[StateService] Now: {},accessTime: {},activeTime: {}.", now, accessTime, activeInterval);
                    return null;
                } else {
                    FineStoreTransaction fineStoreTransaction = transactionResource.getTransaction();
                    FineLoggerFactory.getLogger().debug("[StateService] Update table:{},key:{},value:{}.", getExpireKeyTableName(), expireKey, concat(String.valueOf(now), TIME_SEPARATOR, parts[1]));
                    // Sliding expiry: a read at 1400 of "1000#500" rewrites the record as
                    // "1400#500", extending life to 1900, while the active time is kept.
                    fineStoreTransaction.hset(getExpireKeyTableName(), expireKey, concat(String.valueOf(now), TIME_SEPARATOR, parts[1]));

                    byte[] o = fineStore.hget(getUnicode(decorationTableName(tableName)), getUnicode(key));
                    if (o != null) {
                        try {
                            return readObject(o, serializer);
                        } catch (Exception e) {
                            FineLoggerFactory.getLogger().error(e, "[StateService] StateStore get {} from {} failed!", key, tableName);
                            return null;
                        }
                    } else {
                        FineLoggerFactory.getLogger().debug("[StateService] StateStore get {} from {} is empty!", key, tableName);
                        return null;
                    }
                }
            }
        });

    }

    private Object readObject(byte[] object, Serializer serializer) throws Exception {
        // The serializer must match the one used when saving; a null serializer means default Java
        // deserialization.
        return serializer == null ? readObject(object) : serializer.deserialize(new ByteArrayInputStream(object));
    }

    private byte[] writeObject(Object key) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The cast requires the value to implement Serializable, otherwise a ClassCastException
        // escapes save.
        SerializationUtils.serialize((Serializable) key, stream);

        return stream.toByteArray();

    }

    private byte[] writeObject(Object key, Serializer serializer) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // A custom serializer that throws is logged, and the value is then written with default
        // Java serialization into a fresh stream.
        if (serializer != null) {
            try {
                serializer.serialize(key, stream);
                return stream.toByteArray();
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error("[StateService] Error serializer redis obj by serializer {}, user default serializer.", serializer.getClass());
            }
        }
        return writeObject(key);
    }

    @Override
    public Set<String> groupOfSameAlias(String tableName, String alias) throws Exception {
        String tableKey = decorationTableName(tableName);
        String aliasList = concat(tableKey, TABLE_ALIAS_SEPARATOR, alias);
        // Members of the alias set look like "svct^k1"; getMembers strips the table prefix and one
        // separator character to return "k1".
        return getMembers(tableKey, aliasList);
    }

    @Override
    public Set<String> aliasesOfKey(String tableName, String key) throws Exception {
        String tableKey = decorationTableName(tableName);
        String keyList = concat(tableKey, TABLE_KEY_SEPARATOR, key);
        // Members of a key's set look like "svct~a", so stripping gives the alias names, e.g. "a".
        return getMembers(tableKey, keyList);
    }

    @Override
    public void clear(final String tableName) {
        // Each key is deleted in its own call so that its expiry record and alias links go too;
        // the final DEL then drops the table hash itself.
        for (String key : getAllTableKeys(tableName)) {
            delete(tableName, key);
        }
        StoreTemplate.getInstance().executeWithTransaction(new AccessActionCallback<Void>() {
            @Override
            public Void doInServer(ResourceHolder resourceHolder) {
                FineStoreTransaction fineStoreTransaction = (FineStoreTransaction) resourceHolder.getResource();
                fineStoreTransaction.del(decorationTableName(tableName));
                return null;
            }
        });
    }

    @Override
    public Map<String, Object> getAllTableEntries(final String tableName) {
        // Returns every stored field, including logically expired ones not yet swept, and does not
        // refresh access times.
        Map<byte[], byte[]> map = StoreTemplate.getInstance().execute(new AccessActionCallback<Map<byte[], byte[]>>() {
            @Override
            public Map<byte[], byte[]> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).hgetAll(getUnicode(decorationTableName(tableName)));
            }
        });
        if (map == null || map.isEmpty()) {
            return new HashMap<String, Object>(0);
        }
        Map<String, Object> res = new HashMap<String, Object>();
        try {
            for (Map.Entry<byte[], byte[]> entry : map.entrySet()) {
                // 把字节数组k以UTF8转换成String
                res.put(new String(entry.getKey(), StandardCharsets.UTF_8), readObject(entry.getValue()));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("[StateService] Unsupported object bytes.", e);
        }
        return res;
    }

    @Override
    public Set<String> getAllTableKeys(final String tableName) {
        Set<byte[]> byteKeys = StoreTemplate.getInstance().execute(new AccessActionCallback<Set<byte[]>>() {
            @Override
            public Set<byte[]> doInServer(ResourceHolder resourceHolder) {
                // Field names come back as bytes and are decoded as UTF-8, mirroring getUnicode on
                // the save side.
                return ((FineStore) resourceHolder.getResource()).hkeys(getUnicode(decorationTableName(tableName)));
            }
        });
        if (Collections.isEmpty(byteKeys)) {
            return new HashSet<String>();
        }
        Set<String> keys = new HashSet<String>();
        for (byte[] bytes : byteKeys) {
            keys.add(new String(bytes, StandardCharsets.UTF_8));
        }
        return keys;
    }

    @Override
    @Deprecated
    public void restart() {

        // 为空时直接return
        if (StringUtils.isEmpty(TABLE_NAME_PREFIX)) {
            // Without this guard the pattern below would become "*" and the script would delete
            // every key on the server.
            return;
        }

        StoreTemplate.getInstance().execute(new AccessActionCallback<Map<String, String>>() {
            @Override
            public Map<String, String> doInServer(ResourceHolder resourceHolder) {
                FineStore fineStore = (FineStore) resourceHolder.getResource();
                // MessageFormatter replaces "{}" with the prefix, so the script deletes every key
                // starting with it, including tables, the expiry hash, and alias sets. Errors are
                // only logged.
                String script = "local t1=redis.call('KEYS','{}*')\n" + "for k,v in pairs(t1) do\n" + "redis.call('del',v)\n" + "end";
                String formattedScript = MessageFormatter.format(script, TABLE_NAME_PREFIX).getMessage();

                try {
                    fineStore.eval(formattedScript, 0);
                } catch (Throwable e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
                return null;
            }
        });
    }

    @Override
    public void refresh() {
        // Builds a new standalone connection from the Redis state-service configuration and
        // installs it as the client used by FineStorePool.
        FineStoreWrapper fineStoreWrapper = FineJedisStandalonePool.getPool().refresh((RedisCollectionConfig) new RedisStateServiceComponent().getCollectionsConfig());
        FineStorePool.getInstance().setRealClient(fineStoreWrapper);
    }

    /**
     * Reads the set named aliasList and drops the first tableKey.length() + 1 characters of each
     * member, which strips the decorated table name and its one-character separator.
     */
    private Set<String> getMembers(final String tableKey, final String aliasList) {
        Set<String> res;
        Set<String> concatKeys = StoreTemplate.getInstance().execute(new AccessActionCallback<Set<String>>() {
            @Override
            public Set<String> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).smembers(aliasList);
            }
        });
        res = new HashSet<String>();
        if (concatKeys != null) {
            for (String s : concatKeys) {
                // 去掉表名前缀和分隔符
                s = s.substring(tableKey.length() + 1);
                res.add(s);
            }
        }
        return res;
    }

    /**
     * Converts names to the UTF-8 bytes the hash commands take; a null name fails fast with
     * IllegalArgumentException.
     */
    private byte[] getUnicode(String key) {
        if (key == null) {
            throw new IllegalArgumentException("[StateService] getUnicode#Key cannot be null.");
        }
        return key.getBytes(StandardCharsets.UTF_8);
    }

    private String getString(byte[] key) {
        if (key == null) {
            throw new IllegalArgumentException("[StateService] getString#Key cannot be null.");
        }

        return new String(key, StandardCharsets.UTF_8);
    }

    /**
     * Plain concatenation with no separator added, so callers put separators in explicitly.
     */
    private String concat(String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String s : keys) {
            sb.append(s);
        }
        return sb.toString();
    }


    private Object readObject(byte[] object) throws Exception {
        return SerializationUtils.deserialize(object);
    }

    /**
     * Daemon worker so it never keeps the JVM alive; it sweeps the expiry hash once per interval
     * until interrupted.
     */
    private class CleanThread extends Thread implements StateProcessor {
        public CleanThread(String name) {
            super(name);
            this.setDaemon(true);
        }

        /**
         * 清除无效状态
         */
        @Override
        public void removeExpireState() {
            // Borrows its own client from the pool for scanning and always returns it in the
            // finally block, even when a batch fails.
            FineStore fineStore = FineStorePool.getPool().getResource();
            try {
                FineScanParams params = new FineScanParams();
                params.setCount(HSCAN_COUNT);
                String cursor = CURSOR_START;
                do {
                    // 从过期key表中扫描 COUNT 个元素
                    FineScanResult<Map.Entry<byte[], byte[]>> result = fineStore.hscan(getUnicode(getExpireKeyTableName()), getUnicode(cursor), params);
                    doRemoveExpireState(result.getResult());
                    // The loop continues until the server hands back cursor "0", which is HSCAN's
                    // signal that the full hash was visited.
                    cursor = result.getCursor();
                } while (!CURSOR_START.equals(cursor));
            } finally {
                fineStore.close();
            }
        }

        private void doRemoveExpireState(List<Map.Entry<byte[], byte[]>> result) {
            if (result == null || result.size() == 0) {
                return;
            }
            // Deletes from one scanned batch are grouped in one transaction callback, using the
            // same steps as delete.
            StoreTemplate.getInstance().executeFindWhenTransaction(resourceHolder -> {
                TransactionResource transactionResource = (TransactionResource) resourceHolder.getResource();
                FineStoreTransaction transaction = transactionResource.getTransaction();
                FineStore fineStore = transactionResource.getClient();

                for (Map.Entry<byte[], byte[]> entry : result) {
                    byte[] value = entry.getValue();

                    String valueStr = getString(value);
                    if (valueStr != null) {
                        String[] values = valueStr.split(TIME_SEPARATOR);

                        // Records that are not exactly "time#interval" are skipped and left in the
                        // expiry hash.
                        if (values.length != 2) {
                            continue;
                        }

                        // A non-numeric part throws NumberFormatException, which ends the current
                        // sweep; run then swallows it and sleeps until the next interval.
                        long accessTime = Long.parseLong(values[0]);
                        long activeInterval = Long.parseLong(values[1]);

                        // 逻辑过期判断
                        if (System.currentTimeMillis() > accessTime + activeInterval) {

                            // 获取过期键的字符串表示：表名^键名
                            String name = getString(entry.getKey());

                            // 分割数据键[0]为键表名，[1]为键名
                            String[] nameArr = name.split("\\" + TABLE_KEY_SEPARATOR);
                            // The part before '^' is the already decorated table name, so it is
                            // used as the hash name without adding the prefix again.
                            if (nameArr.length != 2) {
                                continue;
                            }

                            // 删除过期键
                            transaction.hdel(getUnicode(nameArr[0]), getUnicode(nameArr[1]));
                            // 删除过期键表中过期键
                            transaction.hdel(getExpireKeyTableName(), name);

                            // 清除别名入口，包括别名表和defaultKey
                            Set<String> aliasKeys = fineStore.smembers(name);
                            if (aliasKeys != null) {
                                for (String aliasKey : aliasKeys) {
                                    transaction.srem(aliasKey, name);
                                }
                            }
                            // Removes the tableKey's own set of alias names after it has been
                            // unlinked from each alias set.
                            transaction.del(name);
                        }
                    }
                }
                return null;
            });

        }

        /**
         * 定时清理过期的状态值
         */
        @Override
        public void run() {
            // Loops forever: each round sleeps first, so the first sweep runs one interval after
            // construction.
            while (true) {
                try {
                    Thread.sleep(EXPIRE_STATE_REMOVE_INTERVAL);
                    removeExpireState();
                } catch (InterruptedException e) {
                    // Interruption is the only way out of the loop; any other failure is swallowed
                    // so one bad sweep does not stop later ones.
                    break;
                } catch (Throwable e) {
                    // do nothing
                }
            }
        }
    }

    private String decorationTableName(String tableName) {
        // With prefix "svc", table "orders" becomes "svcorders"; there is no separator between
        // them.
        return concat(getTableNamePrefix(), tableName);
    }

    private String getExpireKeyTableName() {
        // The expiry hash is per prefix, for example "svcexpire_key_table".
        return decorationTableName(EXPIRE_KEY_TABLE);
    }

    public String getTableNamePrefix() {
        return TABLE_NAME_PREFIX;
    }
}
