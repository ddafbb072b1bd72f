/*
 * Runs resource operations through a FineFTP client and maps its failures onto module conventions.
 * Outside getModificationTime and login, a SocketException becomes an unchecked
 * ConnectionException. Other exceptions are either logged and replaced by a fallback such as null,
 * false or 0, or, for rename, create, write and appendWrite, rethrown as ResourceIOException.
 * rename, createDirectory, create and write call exist first, createDirectory recurses up through
 * missing parents, and delete recurses down through isDirectory and list.
 */
package com.fr.ftp;

import com.fr.ftp.client.FineFTP;
import com.fr.io.base.exception.ConnectionException;
import com.fr.io.repository.FineFileEntry;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Filter;
import com.fr.stable.StableUtils;
import com.fr.workspace.resource.ResourceIOException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.SocketException;
import java.util.HashSet;
import java.util.Set;

/**
 * ftpUtils工具
 */
public class FTPUtils {

    /**
     * Root path: exist falls back to it when getEntry finds nothing or fails, and isDirectory
     * falls back to it when its probe throws.
     */
    private static final String SEPARATOR = "/";
    private static final String DOT = ".";
    private static final String DOUBLE_DOT = "..";
    private static final FineFileEntry[] EMPTY_FINE_FILE_ENTRIES = new FineFileEntry[0];

    /**
     * Returns the stream that client.get produced. Any non-socket failure, including a
     * ResourceIOException raised by the client, is logged and yields null, so callers check for
     * null rather than rely on the declared exception.
     */
    public static InputStream read(FineFTP client, String path) throws ResourceIOException {
        try {
            return client.get(path);
        } catch (SocketException e) {
            throw new ConnectionException("[Resource] Failed to read file " + path, e);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("[Resource] Failed to read file {}." +
                    "  Exception message: {}.", new Object[]{path, e.getMessage()});
        }
        return null;
    }

    public static String[] list(FineFTP client, String file, Filter<String> filter) {
        return list(client, file, filter, false);
    }

    public static FineFileEntry getEntry(FineFTP client, String path) {
        try {
            return client.getEntry(path);
        } catch (SocketException e) {
            throw new ConnectionException("[Resource] Failed to getEntry " + path, e);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("[Resource] Failed to get entry of {}.  Exception message: {}.",
                    new Object[]{path, e.getMessage()});
        }
        return null;
    }

    public static FineFileEntry[] lsEntries(FineFTP client, String path) {
        try {
            return client.lsEntries(path);
        } catch (SocketException e) {
            throw new ConnectionException("[Resource] Failed to lsEntries " + path, e);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("[Resource] Failed to list entries of {}, Exception message: {}.",
                    new Object[]{path, e.getMessage()});
        }
        return EMPTY_FINE_FILE_ENTRIES;

    }

    /**
     * Lists file, drops the self and parent names, optionally joins each name to file, filters,
     * and collects the result into a set. Example: ls("/d") returning ".", ".." and "a.txt" yields
     * {"a.txt"} with path false, while with path true the filter sees StableUtils.pathJoin("/d",
     * "a.txt").
     */
    public static String[] list(FineFTP client, String file, Filter<String> filter, boolean path) {
        Set<String> list = new HashSet<String>();
        try {
            if (filter == null) {
                filter = new Filter<String>() {
                    public boolean accept(String target) {
                        return true;
                    }
                };
            }
            for (String name : client.ls(file)) {
                if (!DOUBLE_DOT.equals(name) && !DOT.equals(name)) {
                    if (path) {
                        name = StableUtils.pathJoin(file, name);
                    }
                    if (filter.accept(name)) {
                        list.add(name);
                    }
                }
            }
        } catch (SocketException e) {
            throw new ConnectionException("[Resource] Failed to list " + file, e);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("[Resource] Failed to list of {}, Exception message: {}.",
                    new Object[]{file, e.getMessage()});
        }
        // The HashSet drops duplicates and keeps no order; after a non-socket failure, the names
        // gathered before it are still returned.
        return list.toArray(ArrayUtils.EMPTY_STRING_ARRAY);
    }

    /**
     * True when getEntry yields an entry. Otherwise, including after a logged failure, only the
     * root path counts as existing, since the fallback lookup in both clients searches the
     * parent's listing, which cannot hold the root itself.
     */
    public static boolean exist(FineFTP client, String file) {
        try {
            if (client.getEntry(file) != null) {
                return true;
            }
        } catch (SocketException e) {
            throw new ConnectionException("[Resource] Failed to check exist " + file, e);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().warn("[Resource] Failed to check exist of {}, Exception message: {}.",
                    new Object[]{file, e.getMessage()});
        }
        return SEPARATOR.equals(file);
    }

    /**
     * Returns false without renaming when exist reports newPath, so an entry already there is not
     * replaced. Past that check, every failure is thrown rather than reported as false.
     */
    public static boolean rename(FineFTP client, String oldPath, String newPath) throws ResourceIOException {
        if (exist(client, newPath)) {
            return false;
        }
        try {
            client.rename(oldPath, newPath);
            return true;
        } catch (SocketException e) {
            throw new ConnectionException("[Resource] Failed to rename " + oldPath + " to " + newPath, e);
        } catch (Exception e) {
            throw new ResourceIOException("[Resource] Failed to rename " + oldPath + " to " + newPath, e);
        }
    }

    /**
     * False means nothing was created by this call: the path already existed, it was null, mkdir
     * failed while the parent already existed or could not be made, or a failure was logged.
     * Example: with only /a present, mkdir("/a/b/c") is false, the recursive call creates /a/b,
     * and the retried mkdir("/a/b/c") returns true.
     */
    public static boolean createDirectory(FineFTP client, String dirPath) {
        if (exist(client, dirPath)) {
            return false;
        }
        try {
            boolean ret = false;
            if (dirPath != null) {
                ret = client.mkdir(dirPath);
                if (!ret) {
                    ret = createDirectory(client, ResourceIOUtils.getParent(dirPath)) && client.mkdir(dirPath);
                }
            }
            return ret;
        } catch (SocketException e) {
            throw new ConnectionException("[Resource] Failed to create directory " + dirPath, e);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("[Resource] Failed to create directory {}, Exception message: {}.",
                    new Object[]{dirPath, e.getMessage()});
        }

        return false;
    }

    public static boolean isDirectory(FineFTP client, String dirPath) {
        try {
            String parent = client.pwd();
            boolean success = client.cd(dirPath);
            if (success) {
                // Going back to the saved directory keeps the client's working directory unchanged
                // for later relative paths.
                client.cd(parent);
            }
            return success;
        } catch (SocketException e) {
            throw new ConnectionException("[Resource] Failed to check id directory " + dirPath, e);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().warn("[Resource] Failed to check id directory {}, Exception message: {}.",
                    new Object[]{dirPath, e.getMessage()});
        }
        return SEPARATOR.equals(dirPath);
    }

    /**
     * Depth-first: a directory's children, found with list and joined to source, are deleted
     * first, then the directory itself; anything else goes to rm. Example: in a directory with two
     * files where the first rm fails, the second file is still deleted, rmdir is skipped and the
     * method returns false.
     */
    public static boolean delete(FineFTP client, String source) {
        boolean success = true;
        try {
            if (isDirectory(client, source)) {
                for (String file : list(client, source, new Filter<String>() {
                    public boolean accept(String obj) {
                        return true;
                    }
                })) {
                    // Every child is tried, also after one of them failed.
                    success = delete(client, StableUtils.pathJoin(source, file)) && success;
                }
                // rmdir runs only when every child went, since a directory that still holds
                // entries cannot be removed.
                success = success && client.rmdir(source);
            } else {
                success = client.rm(source);
            }
        } catch (SocketException e) {
            throw new ConnectionException("[Resource] Failed to delete " + source, e);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("[Resource] Failed to Delete {}, Exception message: {}.",
                    new Object[]{source, e.getMessage()});
            success = false;
        }

        return success;
    }

    /**
     * Unlike its neighbours, this catches SocketException too, so every failure yields 0. With
     * both clients, a path that getEntry cannot find makes mdtm throw, and that also ends here as
     * 0.
     */
    public static long getModificationTime(FineFTP client, String source) {
        try {
            return client.mdtm(source);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().warn("[Resource] Failed to get modification time of {}, Exception message: {}.",
                    new Object[]{source, e.getMessage()});
        }
        return 0;
    }

    public static long getLength(FineFTP client, String source) {
        try {
            return client.size(source);
        } catch (SocketException e) {
            throw new ConnectionException();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().warn("[Resource] Failed to get length time of {}, Exception message: {}.",
                    new Object[]{source, e.getMessage()});
        }

        return 0;
    }

    /**
     * A path without a leading slash is made absolute first, so "a/b.txt" becomes "/a/b.txt". A
     * missing parent is created, then zero bytes are uploaded. The result comes from a fresh exist
     * check, not from the upload.
     */
    public static boolean create(FineFTP client, String file) throws ResourceIOException {
        try {
            if (!file.startsWith(SEPARATOR)) {
                file = SEPARATOR.concat(file);
            }
            String parent = ResourceIOUtils.getParent(file);
            if (!exist(client, parent)) {
                createDirectory(client, parent);
            }
            client.put(new ByteArrayInputStream("".getBytes()), file);
        } catch (SocketException e) {
            throw new ConnectionException("[Resource] Failed to create " + file, e);
        } catch (Exception e) {
            throw new ResourceIOException("[Resource] Failed to create " + file, e);
        }
        return exist(client, file);
    }

    /**
     * The parent directory is created before anything is uploaded; with null data, only that
     * happens and no file is written.
     */
    public static void write(FineFTP client, String path, InputStream data) throws ResourceIOException {
        try {
            String parent = ResourceIOUtils.getParent(path);
            if (!exist(client, parent)) {
                createDirectory(client, parent);
            }
            // Empty data writes an empty file; available() is not asked, since a stream may hold
            // data while it tells 0.
            if (data == null) {
                return;
            }
            client.put(data, path);
        } catch (SocketException e) {
            throw new ConnectionException("[Resource]  Failed to write file " + path, e);
        } catch (Exception e) {
            throw new ResourceIOException("[Resource] Failed to write file " + path, e);
        }
    }

    public static void appendWrite(FineFTP client, String path, InputStream data) throws ResourceIOException {

        try {
            client.appendFile(path, data);

        } catch (SocketException e) {
            throw new ConnectionException("[Resource] Failed to append file " + path, e);
        } catch (Exception e) {
            throw new ResourceIOException("[Resource] Failed to append file " + path, e);
        }
    }

    /**
     * Every failure, connection errors included, is logged and gives false, so the declared
     * ResourceIOException does not come out of here.
     */
    public static boolean login(FineFTP client) throws ResourceIOException {
        try {
            return client.login();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e, e.getMessage());
        }
        return false;
    }

}
