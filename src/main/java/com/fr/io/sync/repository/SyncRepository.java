/*
 * Wraps another repository so that reads are checked against a shared architecture record, and
 * changes are first pushed through the cluster sync helper before being applied locally. read
 * compares the local file's MD5 with the digest held by the architecture provider. On a mismatch
 * it asks for calibration, and if that fails it requests a cluster consistency check and throws.
 * write, createFile, createDirectory and delete wait on the future from ResourceSyncHelper.sync
 * and touch SUB only when it yields true. A concurrent set of inconsistent keys is updated by
 * these calls and by the CONSISTENCE_CHECKED listener, and each change to it is logged and
 * published.
 */
package com.fr.io.sync.repository;

import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.io.base.arch.DiffElement;
import com.fr.io.base.arch.ResourceArchitectureProvider;
import com.fr.io.base.events.SyncCacheEvents;
import com.fr.io.base.msg.FsyncMessagePublisher;
import com.fr.io.cache.utils.RepoCacheUtils;
import com.fr.io.monitor.ResourceEntry;
import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.ResourceRepository;
import com.fr.io.repository.base.BaseResourceRepository;
import com.fr.io.sync.cluster.ConsistenceEntry;
import com.fr.io.sync.cluster.ResourceSyncHelper;
import com.fr.io.sync.exception.ResourceSyncException;
import com.fr.io.utils.MD5Calculator;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Filter;
import com.fr.stable.StringUtils;
import com.fr.workspace.resource.ResourceIOException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

public class SyncRepository extends BaseResourceRepository {
    /**
     * The delegate that holds the real files; queries go straight to it, and changes reach it only
     * after the cluster has confirmed them.
     */
    private final ResourceRepository SUB;
    /**
     * Supplies the recorded ResourceEntry for a key, whose digest read compares with the local
     * content.
     */
    private final ResourceArchitectureProvider ARCHITECTURE;
    /**
     * Keys currently known not to match the architecture; only the key set matters, and the
     * Boolean values are never read. Both the listener and read change it, so it is a concurrent
     * map.
     */
    private final Map<String, Boolean> inconsistentPaths = new ConcurrentHashMap<>();
    /**
     * Applies cluster verdicts to the local inconsistency set; it is kept in a field so that
     * shutDown can unregister the same instance that the constructor registered.
     */
    private final Listener<ConsistenceEntry> LISTENER = new Listener<ConsistenceEntry>() {

        @Override
        public void on(Event event, ConsistenceEntry entry) {
            if (entry.getConsistence()) {
                consistentNow(entry.getPath());
            } else {
                inconsistentNow(entry.getPath());
            }
        }
    };

    /**
     * The base class is given SUB's work root, so this wrapper and SUB resolve paths against the
     * same root.
     */
    public SyncRepository(String indentity, ResourceRepository sub, ResourceArchitectureProvider architectureProvider) {
        super(indentity, sub.getWorkRoot());
        this.SUB = sub;
        this.ARCHITECTURE = architectureProvider;

        // 注册一致性校验结果监听
        EventDispatcher.listen(SyncCacheEvents.CONSISTENCE_CHECKED, LISTENER);
    }

    @Override
    public String getSeparator() {
        return SUB.getSeparator();
    }

    @Override
    public FineFileEntry getEntry(String path) {
        return SUB.getEntry(path);
    }

    @Override
    public FineFileEntry[] listEntry(String path) {
        return SUB.listEntry(path);
    }

    @Override
    public URL getResource(String path) {
        return SUB.getResource(path);
    }

    @Override
    public InputStream read(String path) throws ResourceIOException {
        // The key is what the inconsistency set and the sync requests use, while the raw path is
        // what SUB is called with.
        String key = getKey(path);
        // When both the record and the file exist, consist has already read the whole file into
        // memory, so a consistent read is served from those bytes without a second SUB.read.
        ReadResult readResult = consist(path);
        if (readResult.consist) {
            consistentNow(key);
            // 一致性校验通过是可以直接使用工作空间文件
            if (readResult.content != null) {
                return new ByteArrayInputStream(readResult.content);
            }

            // content is null here only when neither the architecture nor SUB has the file, so the
            // caller gets null rather than an exception.
            return null;
        }

        if (FineLoggerFactory.getLogger().isDebugEnabled()) {
            FineLoggerFactory.getLogger().debug("[Resource] Request calibration node for {}.", path);
        }

        // 本地文件与架构记录不一致，发送校准请求
        Future<Boolean> reqFuture = ResourceSyncHelper.reqSupportSync(new DiffElement(2, getKey(path)));
        // get blocks until calibration answers. Any exception, such as an interrupt or a failed
        // future, is logged and then handled like a failed calibration, ending in the throw below.
        try {
            // 校准成功，直接读取本地文件
            if (reqFuture.get()) {
                consistentNow(key);
                // SUB is read afresh instead of reusing readResult.content, because those bytes
                // failed the digest check.
                return SUB.read(path);
            } else {
                // 校准失败，通知集群检查一致性
                ResourceSyncHelper.reqCheckConsistence(new ConsistenceEntry(key, readResult.entry));
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        // Reached after a failed calibration or an exception; the key is marked inconsistent
        // before throwing so the failure is also published.
        inconsistentNow(key);
        throw new ResourceSyncException("[Resource] Request convinced resource " + path + " failed, please check this file.");
    }

    @Override
    public void write(String path, byte[] content) {
        String key = getKey(path);
        // The cluster is updated first. The local write happens only if the future yields true;
        // false or an exception leaves SUB untouched and ends in ResourceSyncException.
        Future<Boolean> elementFuture = ResourceSyncHelper.sync(new DiffElement(2, key, content));
        try {
            if (elementFuture.get()) {
                SUB.write(path, content);
                return;
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        throw new ResourceSyncException("[Resource] Sync write  " + key + " failed, please retry.");
    }

    @Override
    public boolean createFile(String path) {
        String key = getKey(path);
        // Same pattern as write, but a rejected or failed sync returns false instead of throwing,
        // and SUB.createFile decides the result when sync succeeds.
        Future<Boolean> elementFuture = ResourceSyncHelper.sync(new DiffElement(0, key));
        try {
            if (elementFuture.get()) {
                return SUB.createFile(path);
            } else {
                return false;
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e, "[Resource] Sync create {} failed, please retry." + "Exception message: {}.", key, e.getMessage());
        }

        return false;
    }

    @Override
    public boolean createDirectory(String path) {
        String key = getKey(path);
        // Mirrors createFile with its own element code; SUB.createDirectory runs only after a
        // confirmed sync.
        Future<Boolean> elementFuture = ResourceSyncHelper.sync(new DiffElement(4, key));
        try {
            if (elementFuture.get()) {
                return SUB.createDirectory(path);
            } else {
                return false;
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e, "[Resource] Sync create {} failed, please retry." + "Exception message: {}.", key, e.getMessage());
        }

        return false;
    }

    @Override
    public boolean delete(String path) {
        String key = getKey(path);
        // Mirrors createFile; the local file is deleted only after the cluster accepted the
        // deletion, otherwise false.
        Future<Boolean> elementFuture = ResourceSyncHelper.sync(new DiffElement(1, key));
        try {
            if (elementFuture.get()) {
                return SUB.delete(path);
            } else {
                return false;
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e, "[Resource] Sync delete {} failed, please retry." + "Exception message: {}.", key, e.getMessage());
        }

        return false;
    }

    @Override
    public boolean exist(String path) {
        return SUB.exist(path);
    }

    @Override
    public String[] list(String path, Filter<String> filter) {
        return SUB.list(path, filter);
    }

    @Override
    public boolean isDirectory(String path) {
        return SUB.isDirectory(path);
    }

    @Override
    public long lastModified(String path) {
        return SUB.lastModified(path);
    }

    @Override
    public long length(String path) {
        return SUB.length(path);
    }

    @Override
    public boolean copyFile(String sourcePath, String destPath) throws ResourceIOException {
        return super.copyWithReadWrite(sourcePath, destPath);
    }

    @Override
    public void shutDown() {
        // 注销事件监听
        EventDispatcher.stopListen(LISTENER);
        // The listener is removed before SUB is shut down, so no consistency events arrive while
        // the delegate is closing.
        SUB.shutDown();
    }

    public ResourceRepository getSub() {
        return SUB;
    }

    @Override
    public String getIdentity() {
        // Always "SYNC", whatever identity string was passed to the constructor.
        return "SYNC";
    }

    private String getKey(String path) {
        // Every set entry and sync request uses this key form, so read, write and the listener
        // must all derive keys through it to match.
        return RepoCacheUtils.pathToKey(path);
    }

    private Set<String> getInconsistentPaths() {
        return inconsistentPaths.keySet();
    }

    private void inconsistentNow(String path) {
        // put returns null only when the key was absent, so publishing happens only on a change.
        // Marking the same key twice publishes once.
        if (inconsistentPaths.put(path, false) == null) {
            notifyInconsistent();
        }
    }

    private void consistentNow(String path) {
        // remove returns non-null only when the key was present, so a consistent read of an
        // already clean key publishes nothing.
        if (inconsistentPaths.remove(path) != null) {
            notifyInconsistent();
        }
    }

    /**
     * 通报此节点不一致的文件
     */
    private void notifyInconsistent() {
        // This is the live key-set view of the map, passed as-is to the publisher.
        Set<String> inconsistentPaths = getInconsistentPaths();
        if (!inconsistentPaths.isEmpty()) {
            FineLoggerFactory.getLogger().warn("[Resource] Inconsistent files:\n{}", StringUtils.join("\n", inconsistentPaths.toArray(ArrayUtils.EMPTY_STRING_ARRAY)));
        }

        // Published even when the set is empty, so clearing the last key also reaches the
        // publisher.
        FsyncMessagePublisher.getInstance().updateConsistenceMsg(inconsistentPaths);
    }

    /**
     * 通过SUB读取文件内容并计算Md5是否与架构中记录值一致
     *
     * @return 校验结果，包含是否一致、读取的内容和架构中的记录
     */
    private ReadResult consist(String path) {
        String key = getKey(path);
        ResourceEntry diffEntry = ARCHITECTURE.get(key);
        // No record: the result is consistent only if SUB also lacks the file, with null content
        // and entry. A local file that the architecture does not know counts as inconsistent.
        if (diffEntry == null) {
            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug("[Resource] {} is not exists in architecture.", key);
            }

            // 架构中没有记录此文件，而本机有此文件时，认为一致性错误
            return new ReadResult(!SUB.exist(path), null, null);
        }

        // A record without a local file is inconsistent; the entry is kept so read can pass it to
        // the consistency request.
        if (!SUB.exist(path)) {
            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug("[Resource] {} is exists in architecture but sub file is not exists.", key);
            }

            return new ReadResult(false, null, diffEntry);
        }

        // The whole file is loaded into memory here; these bytes are reused by read when the check
        // passes.
        byte[] content = ResourceIOUtils.inputStream2Bytes(SUB.read(path));
        // An empty recorded digest is treated as not yet initialized: the file is accepted without
        // hashing.
        if (diffEntry.getDigest().equals("")) {
            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug("[Resource] ResourceEntry of {} is not initialized.", key);
            }

            return new ReadResult(true, content, diffEntry);
        }

        String localDigest = MD5Calculator.calculateMD5(content);
        // Consistency is plain string equality between the recorded digest and the MD5 of the
        // bytes just read.
        boolean consist = diffEntry.getDigest().equals(localDigest);

        if (FineLoggerFactory.getLogger().isDebugEnabled()) {
            FineLoggerFactory.getLogger().debug("[Resource] Entry {} from architecture is {} with sub file.", key, consist ? "consist" : "not consist");
        }

        return new ReadResult(consist, content, diffEntry);
    }

    /**
     * Carries the verdict, the bytes read (null when the file or the record is missing) and the
     * architecture entry (null when there is no record) from consist back to read.
     */
    private static class ReadResult implements Serializable {
        private static final long serialVersionUID = 4599058873426396666L;

        boolean consist;
        byte[] content;
        ResourceEntry entry;

        ReadResult(boolean consist, byte[] content, ResourceEntry entry) {
            this.consist = consist;
            this.content = content;
            this.entry = entry;
        }
    }
}
