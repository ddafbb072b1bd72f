/*
 * Implements the repository on the local file system through java.io.File. Each path argument is
 * used directly as a file path, and entries, listings, reads and writes map onto File calls and
 * file streams. The inherited copy and rename logic runs on these primitives: files are copied by
 * reading the source and rewriting the destination, and renames that change only letter case go
 * through the base class. A shared instance named LOCAL_ENV is available through getSingleton.
 */
package com.fr.io.repository.base.fs;

import com.fr.common.annotations.Open;
import com.fr.general.CommonIOUtils;
import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.base.BaseResourceRepository;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Filter;
import com.fr.stable.StringUtils;
import com.fr.workspace.resource.ResourceIOException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Open
public class FileSystemRepository extends BaseResourceRepository {
    /**
     * Chunk size for the streaming loop in write(String, InputStream).
     */
    private static final int BUFFER_LEN = 1024;
    private final static FileSystemRepository SINGLETON = new FileSystemRepository("LOCAL_ENV");

    public FileSystemRepository(String name) {
        super(name);
    }

    public FileSystemRepository(String name, String workRoot) {
        super(name, workRoot);
    }

    public static FileSystemRepository getSingleton() {
        return SINGLETON;
    }

    @Override
    public String getSeparator() {
        return File.separator;
    }

    @Override
    public String getIdentity() {
        return "FileSystem";
    }

    @Override
    public FineFileEntry getEntry(String path) {
        // A missing path is logged as an error and yields null, which ResourceEntry.refresh treats
        // as a resource that does not exist.
        File file = new File(path);
        if (file.exists()) {
            return createEntryFromFile(file);
        } else {
            FineLoggerFactory.getLogger().error("[Resource] Can not get entry by path {}", path);
        }
        return null;
    }

    @Override
    public FineFileEntry[] listEntry(String path) {
        File dir = new File(path);
        List<FineFileEntry> list = new ArrayList<>();
        // A path that is not a directory, or whose listFiles returns null on an I/O error, yields
        // an empty array.
        if (dir.isDirectory()) {
            File[] fileList = dir.listFiles();
            if (fileList != null) {
                for (File file : fileList) {
                    list.add(createEntryFromFile(file));
                }
            }
        }

        return list.toArray(new FineFileEntry[0]);
    }

    @Override
    public InputStream read(String path) throws ResourceIOException {
        File file = new File(path);
        try {
            // Directories and missing paths return null instead of throwing; only a failure to
            // open throws. The caller owns the returned stream.
            if (file.exists() && file.isFile()) {
                return new FileInputStream(file);
            } else if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug("[Resource] {} is not exists to read.", path);
            }
        } catch (FileNotFoundException e) {
            throw new ResourceIOException("[Resource] File read failed: " + path, e);
        }
        return null;
    }


    @Override
    public String[] list(String path, Filter<String> filter) {
        // The HashSet drops duplicate names and does not keep the order of the names.
        Set<String> set = new HashSet<>();
        File f = new File(path);

        if (!f.isDirectory()) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }

        // A null filter is replaced by one that accepts every name.
        if (filter == null) {
            filter = name -> true;
        }
        String[] subs = f.list();
        if (subs != null) {
            for (String sub : subs) {
                if (filter.accept(sub)) {
                    set.add(sub);
                }
            }
        }


        return set.toArray(new String[0]);
    }

    /**
     * 路径是否存在
     */
    @Override
    public boolean exist(String path) {
        return new File(path).exists();
    }

    @Override
    public boolean rename(String from, String to) throws ResourceIOException {
        // Names equal apart from case, such as "a.cpt" and "A.cpt", take the base class route
        // through a temporary name. Other renames go straight to CommonIOUtils.renameTo, without
        // the base class checks on whether from and to exist.
        if (StringUtils.equalsIgnoreCase(from, to)) {
            return super.rename(from, to);
        } else {
            return CommonIOUtils.renameTo(new File(from), new File(to));
        }
    }

    @Override
    public boolean createDirectory(String path) {
        File dir = new File(path);
        // An existing file or directory returns false, so false does not mean the directory is
        // missing.
        if (dir.exists()) {
            return false;
        }
        if (!path.endsWith(File.separator)) {
            path = path.concat(File.separator);
        }
        // The second attempt, on the path with a trailing separator, runs only when the first
        // mkdirs fails.
        return dir.mkdirs() || (new File(path)).mkdirs();
    }

    @Override
    public boolean isDirectory(String path) {
        File file = new File(path);
        return file.exists() && file.isDirectory();
    }


    @Override
    public boolean delete(String path) {
        File file = new File(path);
        boolean success = false;
        // A missing path returns false without logging.
        if (file.exists()) {
            if (file.isDirectory()) {
                success = deleteDirectoryRecursively(path);
            } else {
                success = file.delete();
            }

            if (FineLoggerFactory.getLogger().isDebugEnabled()){
                FineLoggerFactory.getLogger().debug("[Resource] FileSystemRepo delete {}, {}", path, success);
            }
        }

        return success;
    }

    private boolean deleteDirectoryRecursively(String dirPath) {
        File file = new File(dirPath);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                // Results for individual children are ignored. Success is judged only by whether
                // dirPath is gone at the end, so a partial delete reports false.
                for (File f : files) {
                    if (f.isDirectory()) {
                        deleteDirectoryRecursively(f.getPath());
                    } else {
                        f.delete();
                    }
                }
            }
            file.delete();
        }
        return !exist(dirPath);
    }

    @Override
    public void appendWrite(String path, byte[] bytes) throws ResourceIOException {
        // Appends the raw bytes; going through a FileWriter re-encoded them in the platform
        // charset, which changed non-text data.
        try (FileOutputStream fos = new FileOutputStream(path, true)) {
            // Append mode creates the file if it is missing, but not its parent directories.
            fos.write(bytes);
            fos.flush();
        } catch (IOException e) {
            throw new ResourceIOException("[Resource] Failed to append write to " + path, e);
        }
    }

    @Override
    public boolean createFile(String path) throws ResourceIOException {
        File file = new File(path);
        // An existing file returns false. Otherwise any missing parent directories are created
        // before the file itself.
        if (file.exists()) {
            return false;
        }
        String dir = file.getParent();
        if (StringUtils.isNotEmpty(dir)) {
            createDirectory(dir);
        }
        try {
            // Returns false if the file appeared between the exists check and this call.
            return file.createNewFile();
        } catch (IOException e) {
            throw new ResourceIOException("[Resource] Failed to create '" + path + "'", e);
        }
    }


    @Override
    public URL getResource(String path) {
        try {
            return new File(path).toURI().toURL();
        } catch (MalformedURLException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }


    @Override
    public void write(String path, byte[] bytes) throws ResourceIOException {
        File file = new File(path);
        // A missing file is created first, together with its parent directories, so the stream
        // below can open it. If creation failed, the check below returns without writing.
        if (!file.exists()) {
            createFile(path);
        }
        // Null data leaves the file as it was; empty data truncates it, as any write replaces the
        // content.
        if (!file.exists() || bytes == null) {
            return;
        }

        // Opening without append mode truncates the file before the bytes are written.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(bytes);
            fos.flush();
        } catch (FileNotFoundException e) {
            throw new ResourceIOException("[Resource] File Not Found");
        } catch (IOException e) {
            throw new ResourceIOException("[Resource] Error while writing data", e);
        }
    }

    //按照读取顺序与写入顺序, 读多少次就写多少次
    @Override
    public void write(String path, InputStream stream) throws ResourceIOException {
        File file = new File(path);
        if (!file.exists()) {
            createFile(path);
        }
        byte[] buffer = new byte[BUFFER_LEN];
        if (!file.exists() || stream == null) {
            return;
        }
        int bytes_read;
        try (FileOutputStream bos = new FileOutputStream(path)) {
            while ((bytes_read = stream.read(buffer)) != -1) {
                // A full buffer is written whole, and a short read writes only its count. For
                // example, a 2500-byte stream is written as 1024, 1024 and 452 bytes.
                if (bytes_read == buffer.length) {
                    bos.write(buffer);
                } else {
                    bos.write(buffer, 0, bytes_read);
                }
            }
            bos.flush();
        } catch (FileNotFoundException e) {
            throw new ResourceIOException("[Resource] File Not Found");
        } catch (IOException e) {
            throw new ResourceIOException(e);
        }finally {
            // The input stream is closed whether the copy finished or threw.
            ResourceIOUtils.close(stream);
        }
    }

    @Override
    public long lastModified(String path) {
        // File.lastModified returns 0 for a missing path, and File.length likewise returns 0.
        return new File(path).lastModified();
    }


    @Override
    public long length(String path) {
        return new File(path).length();
    }


    @Override
    public boolean copyFile(String path, String sourcePath) throws ResourceIOException {
        // Reads the source and writes the destination through this class's own read and stream
        // write, so the destination's parent directories are created as needed.
        return copyWithReadWrite(path, sourcePath);
    }

    @Override
    public void shutDown() {
    }

    private FineFileEntry createEntryFromFile(File file) {
        // Every field is taken from the File at call time, so the entry is a snapshot and does not
        // follow later changes.
        FineFileEntry entry = new FineFileEntry(file.getPath());
        entry.setDirectory(file.isDirectory());
        entry.setName(file.getName());
        entry.setSize(file.length());
        entry.setTimestamp(file.lastModified());
        return entry;
    }
}
