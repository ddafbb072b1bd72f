/*
 * Builds repository operations on a small set of primitives that subclasses provide: read, exist,
 * list, delete, createDirectory, byte-array write and copyFile. Copy walks directories recursively
 * and hands each file to copyFile. Rename is a copy followed by a delete, with a detour through a
 * uniquely named temporary path when the two names differ only in letter case. Stream writes and
 * appends are turned into whole-array writes, so content is held fully in memory.
 */
package com.fr.io.repository.base;

import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Filter;
import com.fr.stable.StableUtils;
import com.fr.workspace.resource.ResourceIOException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public abstract class BaseResourceRepository extends ResourceRepositoryAdaptor {

    public BaseResourceRepository(String name) {
        super(name);
    }

    public BaseResourceRepository(String name, String workRoot) {
        super(name, workRoot);
    }

    @Override
    public byte[] readFully(String path) throws ResourceIOException {
        // Loads the whole stream returned by read into one byte array.
        return ResourceIOUtils.inputStream2Bytes(read(path));
    }

    @Override
    public InputStream openStream(String path) {
        return read(path);
    }

    @Override
    public String[] list(String relativePath) {
        // The filter accepts every name, so this lists all children.
        return list(relativePath, new Filter<String>() {
            @Override
            public boolean accept(String file) {
                return true;
            }
        });
    }

    @Override
    public boolean copy(String path, String sourcePath) throws ResourceIOException {
        // The source must exist and the destination must not; both cases throw rather than return
        // false.
        if (!exist(path)) {
            throw new ResourceIOException("[Resource] " + path + " is not exist!");
        }
        if (exist(sourcePath)) {
            throw new ResourceIOException("[Resource] Destination path \"" + sourcePath + "\" is already exists!");
        }

        boolean success;
        if (isDirectory(path)) {
            success = true;
            String[] paths = list(path);
            if (!ArrayUtils.isEmpty(paths)) {
                // Names from list are relative. Copying "a" to "b" where "a" holds "x" recurses
                // into a copy from "a" joined with "x" to "b" joined with "x".
                for (String p : paths) {
                    String sp = StableUtils.pathJoin(sourcePath, p);
                    p = StableUtils.pathJoin(path, p);
                    // Every entry is copied; one failure makes the whole copy fail.
                    success = copy(p, sp) && success;
                }
            } else {
                // 复制空文件夹
                createDirectory(sourcePath);
            }
        } else {
            success = copyFile(path, sourcePath);
        }

        return success;
    }

    public abstract boolean copyFile(String path, String sourcePath) throws ResourceIOException ;

    /**
     * 如果两个仓库底层是同一种实现可以使用此方法
     * */
    protected boolean copyWithReadWrite(String path, String sourcePath) throws ResourceIOException {
        // The result only says whether the destination exists afterwards, not whether its bytes
        // match the source.
        write(sourcePath, read(path));
        return exist(sourcePath);
    }

    @Override
    public boolean rename(String from, String to) throws ResourceIOException {
        if (!exist(from)) {
            throw new ResourceIOException("[Resource] " + from + " is not exist!");
        }
        // An identical name is a successful no-op, returned before the exist(to) check that would
        // otherwise reject it.
        if (from.equals(to)) {
            return true;
        }
        boolean success = false;
        if (!from.equalsIgnoreCase(to)) {
            if (exist(to)) {
                throw new ResourceIOException("[Resource] Destination path \"" + to + "\" is already exists!");
            }
            success = internalRename(from , to);
        } else {
            // Names that differ only in case, such as "Report" and "report", skip the exist(to)
            // check, which on a store that ignores case would find from itself. The move is done
            // in two steps instead: from to tmp, then tmp to to.
            String tmp = createTmpPath(from, getTmpSuffix());
            if (internalRename(from, tmp)) {
                if (tmp.equals(to)) {
                    success = true;
                } else {
                    success = internalRename(tmp, to);
                }
            }
        }
        if (FineLoggerFactory.getLogger().isDebugEnabled()) {
            FineLoggerFactory.getLogger().debug("[Resource] rename {} to {} {}.", from, to, success ? "success" : "filed");
        }

        return success;
    }

    private boolean internalRename(String from, String to) {
        // Delete runs only if the copy succeeded, so a failed copy leaves the source in place.
        return copy(from, to) && delete(from);
    }

    private String createTmpPath(String directory, String suffix) {
        // Tries again with a fresh random suffix until it finds a path that does not exist. The
        // suffix is ".__", then the 32 hex digits of a random UUID, then "__".
        String tmp = directory.concat(suffix);
        if (exist(tmp)) {
            tmp = createTmpPath(directory, getTmpSuffix());
        }
        return tmp;
    }


    private String getTmpSuffix() {
        return ".__" + UUID.randomUUID().toString().replaceAll("-", "") + "__";
    }


    /**
     * 大部分实现都是先读取inputStream到内存，然后再集中写数据
     */
    @Override
    public void write(String path, InputStream stream) throws ResourceIOException {
        // A null stream writes nothing. Otherwise the stream is read fully, passed to the
        // byte-array write, and closed after that write returns.
        if (stream != null) {
            write(path, ResourceIOUtils.inputStream2Bytes(stream));
            try {
                stream.close();
            } catch (IOException e) {
                throw new ResourceIOException(e);
            }
        }
    }

    @Override
    public void appendWrite(String path, InputStream stream) throws ResourceIOException {
        appendWrite(path, ResourceIOUtils.inputStream2Bytes(stream));
    }

    @Override
    public void appendWrite(String path, byte[] b) throws ResourceIOException{
        // Reads the existing content and rewrites the whole resource with the new bytes added at
        // the end, so the cost grows with the size of the resource.
        byte[] bytes = ResourceIOUtils.inputStream2Bytes(read(path));
        write(path, new ByteArrayInputStream(ArrayUtils.addAll(bytes, b)));
    }

    @Override
    public boolean isAccurateDiskSize() {
        return true;
    }


}
