/*
 * Static facade for resource IO on relative paths. Each call builds a ResourceUnit, which checks
 * the path, picks a repository and maps the path, then performs one operation on it. Two static
 * settings steer that routing: isolationMode, defaulting to true, and the underlying repository,
 * defaulting to the file-system singleton. The methods differ in how they handle failure. read,
 * write and renameTo log and swallow exceptions; tryWrite returns false; copy rethrows as
 * IOException; the others let exceptions from path checks propagate.
 */
package com.fr.io.utils;

import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.ResourceRepository;
import com.fr.io.repository.base.fs.FileSystemRepository;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Filter;
import com.fr.stable.StableUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * 资源IO操作相关工具类，注意方法将入参path当作相对路径
 */
public class ResourceIOUtils implements Serializable {
    /**
     * When true, ResourceUnit sends every path to underlying and resolves it under the env path.
     * When false, paths accepted by ResourceFilter go to the current module repository instead.
     */
    private static boolean isolationMode = true;
    /**
     * Default backing repository, replaceable through setUnderlying.
     */
    private static ResourceRepository underlying = FileSystemRepository.getSingleton();


    public static void setIsolationMode(boolean mode) {
        isolationMode = mode;
    }

    public static boolean isIsolationMode() {
        return isolationMode;
    }

    /**
     * 设置fs 或者 war 库
     *
     * @param repo 底层库
     */
    public static void setUnderlying(ResourceRepository repo) {
        // The setter and getUnderlying lock on the same class object, so a reader sees the latest
        // repository that was set.
        synchronized (ResourceIOUtils.class) {
            ResourceIOUtils.underlying = repo;
        }
    }

    public static ResourceRepository getUnderlying() {
        synchronized (ResourceIOUtils.class) {
            return ResourceIOUtils.underlying;
        }
    }

    /**
     * @param relativePath 相对路径
     * @return 真实路径
     */
    public static String getRealPath(String relativePath) {
        // Returns the path after ResourceUnit mapping, that is, the env or work root joined with
        // the relative path; rejected paths throw here.
        return ResourceUnit.make(relativePath).getRealPath();
    }

    /**
     * 重命名
     *
     * @param oldPath 原路径
     * @param newPath 新路径
     * @return 是否成功
     */
    public static boolean renameTo(String oldPath, String newPath) {
        try {
            // Any failure, including a rejected path, is logged and reported as false.
            return ResourceUnit.make(oldPath, newPath).rename();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e, "[Resource] Rename {} to {} failed!", oldPath, newPath);
        }

        return false;
    }

    public static void close(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public static void copy(String src, String dest) throws IOException {
        try {
            ResourceUnit.make(src, dest).copy();
        } catch (Exception e) {
            // Every failure, including a path rejected in ResourceUnit, is rethrown as an
            // IOException that carries only the message.
            throw new IOException(e.getMessage());
        }
    }

    public static boolean createFile(String relativePath) {
        return ResourceUnit.make(relativePath).createFile();
    }

    public static boolean createDirectory(String relativePath) {
        return ResourceUnit.make(relativePath).createDirectory();
    }

    public static boolean isDirectory(String relativePath) {
        return ResourceUnit.make(relativePath).isDirectory();
    }

    public static String getName(String relativePath) {
        return RepositoryUtils.getName(relativePath);
    }

    public static boolean exist(String relativePath) {
        return ResourceUnit.make(relativePath).exist();
    }

    public static String[] list(String relativePath) {
        return ResourceUnit.make(relativePath).list();
    }

    public static String[] list(String relativePath, Filter<String> filter) {
        return ResourceUnit.make(relativePath, filter).list();
    }

    public static FineFileEntry getEntry(String relativePath) {
        return ResourceUnit.make(relativePath).getEntry();
    }

    public static FineFileEntry[] listEntry(String relativePath) {
        return ResourceUnit.make(relativePath).listEntry();
    }

    public static boolean isDirectoryExist(String relativePath) {
        // True only when the path exists and is a directory, both checked on the same repository.
        return ResourceUnit.make(relativePath).isDirectoryExist();
    }

    public static URL toURL(String relativePath) {
        return ResourceUnit.make(relativePath).getResource();
    }

    public static InputStream read(String relativePath) {
        try {
            return ResourceUnit.make(relativePath).read();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e, "Read '{}' failed: ", relativePath);
        }
        // Callers get null on any failure, not an exception.
        return null;
    }

    public static byte[] readBytes(String relativePath) {
        InputStream stream = read(relativePath);
        // A failed read yields an empty array, the same result as an empty file.
        if (stream == null) {
            return ArrayUtils.EMPTY_BYTE_ARRAY;
        }

        byte[] content = inputStream2Bytes(stream);
        // The stream opened by read is closed here once it has been fully consumed.
        close(stream);

        return content;
    }

    public static void write(String relativePath, InputStream newInputStream) {
        try {
            // Failures are logged only; use tryWrite when the caller needs to know the outcome.
            ResourceUnit.make(relativePath, newInputStream).write();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("[Resource] Write failed!", e);
        }
    }

    public static boolean tryWrite(String relativePath, InputStream newInputStream) {
        try {
            ResourceUnit.make(relativePath, newInputStream).write();
            return true;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("[Resource] Write failed!", e);
        }

        return false;
    }

    public static void write(String path, String content) {
        // getBytes() uses the platform default charset.
        write(path, content.getBytes());
    }

    public static boolean tryWrite(String path, String content) {
        return tryWrite(path, content.getBytes());
    }

    /**
     * An empty array writes an empty file. Failures are logged here.
     */
    public static void write(String relativePath, byte[] content) {
        try {
            ResourceUnit.make(relativePath, content).write();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("[Resource] Write failed!", e);
        }

    }

    public static boolean tryWrite(String path, byte[] content) {
        try {
            // True only when the write returned without throwing.
            ResourceUnit.make(path, content).write();
            return true;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("[Resource] Write failed!", e);
        }

        return false;
    }

    public static boolean delete(String relativePath) {
        return ResourceUnit.make(relativePath).delete();
    }

    public static String getParent(String relativePath) {
        return RepositoryUtils.getParent(relativePath);
    }

    public static String inputStream2String(InputStream in) {
        return RepositoryUtils.inputStreamToString(in);
    }

    public static String inputStream2String(InputStream in, String encode) throws IOException {
        return RepositoryUtils.inputStreamToString(in, Charset.forName(encode));
    }

    public static byte[] inputStream2Bytes(InputStream in) {
        return RepositoryUtils.inputStreamToByteArray(in);
    }

    public static long lastModified(String relativePath) {
        return ResourceUnit.make(relativePath).lastModified();
    }

    public static long getLength(String relativePath) {
        return ResourceUnit.make(relativePath).length();
    }

    /**
     * 获取文件（夹）的总长度
     *
     * @param relativePath 路径
     * @return 本身的长度+子文件（夹）的总长度（目录情况）
     */
    public static long getLengthRecursive(String relativePath) {
        // Sums the sizes of all descendants plus the entry's own length. Example: directory a
        // holding x (10) and y (5) gives 10 + 5 + length(a).
        long length = 0L;
        if (isDirectory(relativePath)) {
            String[] subRelativePaths = list(relativePath);
            if (!ArrayUtils.isEmpty(subRelativePaths)) {
                for (String subPath : subRelativePaths) {
                    // list yields child names, so each one is joined onto the parent before
                    // recursing.
                    String subRelativePath = StableUtils.pathJoin(relativePath, subPath);
                    // 分别地一个个累积
                    length += getLengthRecursive(subRelativePath);
                }
            }
        }
        length += getLength(relativePath);
        return length;
    }
}
