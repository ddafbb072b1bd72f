package com.fr.general;

import com.fr.file.TmpFileUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CommonUtils;
import com.fr.stable.OperatingSystem;
import com.fr.stable.StringUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.channels.Channel;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * This class provides some fine io utils.
 */
public class CommonIOUtils {
    /**
     * The names say MB but the values are byte counts: 10240 bytes is 10 KB, 1024 is 1 KB, and
     * 32768 is 32 KB.
     */
    private static final int TEN_KB = 10240;
    public static final int ONE_MB = 1024;
    public static final int TW_MB = 32768;
    private static final int MAXIMUMIMAGECACHE = 500;
    /**
     * With access order off, this map drops the oldest inserted entry once it holds more than 500
     * images.
     */
    private static LinkedHashMap<String, BufferedImage> imageMap = new LinkedHashMap<String, BufferedImage>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > MAXIMUMIMAGECACHE;
        }
    };
    private static ReadWriteLock lock = new ReentrantReadWriteLock(false);


    /**
     * Moves oldFile to newFile.
     * <p>
     * If a plain rename is not possible, the content is copied and oldFile is deleted.
     * Errors are logged and reported as false.
     *
     * @param oldFile oldFile
     * @param newFile newFile
     * @return true if oldFile was moved to newFile or both are the same file, else false.
     */
    public static boolean renameTo(File oldFile, File newFile) {
        try {
            return doRenameTo(oldFile, newFile);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("error:" + e.getMessage());
        }
        return false;
    }

    /**
     * Moves oldFile to newFile.
     *
     * @param oldFile oldFile
     * @param newFile newFile
     * @throws Exception
     */
    public static void renameToUncatchErr(File oldFile, File newFile) throws Exception {
        doRenameTo(oldFile, newFile);
    }

    /**
     * Tries a plain rename first, then a channel copy, then a stream copy; the return value is
     * whether oldFile could be deleted after copying.
     */
    private static boolean doRenameTo(File oldFile, File newFile) throws Exception {
        if (oldFile == null || newFile == null) {
            throw new IllegalArgumentException("Argument oldFile or newFile is null");
        }

        if (oldFile.equals(newFile)) {
            return true;
        }
        if (!oldFile.exists()) {
            throw new Exception("The old file " + oldFile.getPath() + " does not exist.");
        }
        boolean renameflag = false;
        // The rename is skipped when newFile exists, so an existing target is always overwritten
        // by copying.
        if (!newFile.exists()) {
            renameflag = oldFile.renameTo(newFile);
        }
        if (renameflag) {
            return true;
        }
        // Both files are created if missing before copying; oldFile was already checked to exist,
        // so only newFile can be new here.
        CommonUtils.makeSureFileExist(oldFile);
        CommonUtils.makeSureFileExist(newFile);

        /*
         *  Try to use file channels to move large file
         */
        if (copyUsingFileChannels(oldFile, newFile)) {
            // If the delete fails, newFile holds the copy and oldFile stays too, and the result is
            // false.
            return oldFile.delete();
        }

        /*
         * Fall back to a plain stream copy
         */
        byte[] bt = new byte[TEN_KB];
        int i = 0;
        try (InputStream input = new FileInputStream(oldFile);
             OutputStream output = new FileOutputStream(newFile)) {
            while ((i = input.read(bt)) > 0) {
                output.write(bt, 0, i);
            }
            output.flush();
        }
        return oldFile.delete();
    }


    private static boolean copyUsingFileChannels(File oldFile, File newFile) throws IOException {
        try {
            try (FileInputStream in = new FileInputStream(oldFile);
                 FileOutputStream out = new FileOutputStream(newFile);
                 FileChannel inChannel = in.getChannel();
                 FileChannel outChannel = out.getChannel()) {
                long size = inChannel.size();
                for (long pos = 0; pos < size; ) {
                    // Each transfer moves at most 0x1000000 bytes (16 MB), and the loop advances
                    // by the byte count actually moved.
                    long temp = outChannel.transferFrom(inChannel, pos, Math.min(0x1000000, size - pos));
                    pos += temp;
                }
            }
            return true;
        } catch (Exception e) {
            /*
             *  Use normal ways to move file
             */
            return false;
        }
    }

    @Deprecated
    public static void close(Channel channel) {
        if (null != channel) {
            try {
                channel.close();
            } catch (IOException e) {
            }
        }
    }

    @Deprecated
    public static void close(OutputStream out) {
        if (null != out) {
            try {
                out.close();
            } catch (IOException e) {
            }
        }
    }

    @Deprecated
    public static void close(InputStream in) {
        if (null != in) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    public static void close(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Copy the files in a given directory to another directory by the path of the directories.
     *
     * @param srcPath  The given source directory path.
     * @param destPath The dest directory path.
     * @throws IOException Exception when IO.
     */
    public static void copyFilesInDirByPath(String srcPath, String destPath) throws IOException {
        if (StringUtils.isEmpty(srcPath) || StringUtils.isEmpty(destPath)) {
            return;
        }

        File src = new File(srcPath);
        File dest = new File(destPath);
        // Nothing is copied when the destination directory cannot be made.
        if (!CommonUtils.mkdirs(dest)) {
            return;
        }
        if (src.exists()) {
            File[] subFiles = src.listFiles();
            // listFiles returns null if src is not a readable directory, and then this loop throws
            // NullPointerException.
            for (int i = 0; i < subFiles.length; i++) {
                copy(subFiles[i], dest);
            }
        }
    }

    /**
     * Copy the src file or directory to a dest directory.
     *
     * @param src  The given source file or directory.
     * @param dest The dest directory.
     * @throws IOException Exception when IO.
     */
    public static void copy(File src, File dest) throws IOException {
        if (src.isFile()) {
            // A file whose parent is already dest is not copied onto itself; it is only logged.
            if (!StringUtils.equals(src.getAbsoluteFile().getParent(), dest.getAbsolutePath())) {
                copy(new FileInputStream(src), src.getName(), dest);
            } else {
                FineLoggerFactory.getLogger().error("The src file path: {} is same with the dest file path: {}!",
                        src.getAbsolutePath(), new File(dest, src.getName()).getAbsolutePath());
            }
        } else if (src.isDirectory()) {
            File sub = new File(dest, src.getName());
            if (CommonUtils.mkdirs(sub)) {
                File[] subFiles = src.listFiles();
                for (int i = 0; i < subFiles.length; i++) {
                    copy(subFiles[i], sub);
                }
            }
        }
    }

    /**
     * Copies the input stream into a file with the given name in the given directory, then closes the stream.
     *
     * @param is                    The input stream going to copy.
     * @param resourceFileName      The name of the copy file.
     * @param destDir               The dest directory.
     */
    public static void copy(InputStream is, String resourceFileName,
                            File destDir) throws IOException {
        File out = new File(destDir, resourceFileName);
        CommonUtils.makeSureFileExist(out);
        try (InputStream in = is; OutputStream os = new FileOutputStream(out)) {
            copyBinaryTo(in, os);
        }
    }

    public static void cover(File srcFile, File destFile) {
        if (srcFile == null || !srcFile.exists() || destFile == null) {
            return;
        }
        // makeSureFileExist creates the parent path before FileOutputStream opens destFile.
        try {
            CommonUtils.makeSureFileExist(destFile);
            try (OutputStream os = new FileOutputStream(destFile); InputStream is = new FileInputStream(srcFile)) {
                copyBinaryTo(is, os);
            }
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Read and write errors are passed on to the caller; the caller
     * still owns both streams.
     */
    public static void copyBinaryTo(InputStream is, OutputStream os)
            throws IOException {
        byte bt[] = new byte[TEN_KB];
        int recsize = 0;
        while ((recsize = is.read(bt)) > 0) {
            os.write(bt, 0, recsize);
        }
        os.flush();
    }

    /**
     * @param out         output ZipOutputStream
     * @param folder      <dir>/aaaaa/
     * @param currentPath the path relative to <dir>/aaaaa/
     * @throws Exception
     */
    private static void zip(ZipOutputStream out, File folder, String currentPath) throws Exception {
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            // A null path marks the root folder, which gets no entry of its own, so the archive
            // entries are relative to its contents.
            if (currentPath != null) {
                //zip an empty folder too, otherwise the folder will be missing
                out.putNextEntry(new ZipEntry(currentPath + "/"));
            }
            String s = currentPath;
            // For example, with currentPath "a", the child "b.txt" is stored as "a/b.txt"; at the
            // root it is just "b.txt".
            s = s == null || s.length() == 0 ? "" : s + "/";

            for (int i = 0; i < files.length; i++) {
                zip(out, files[i], s + files[i].getName());
            }

        } else {
            FineLoggerFactory.getLogger().info("compress files" + currentPath);
            out.putNextEntry(new ZipEntry(currentPath));

            try (FileInputStream in = new FileInputStream(folder)) {
                byte[] buffer = new byte[ONE_MB];
                int recsize;
                while ((recsize = in.read(buffer)) > 0) {
                    out.write(buffer, 0, recsize);
                }
            }

            try {
                // flush is called by reflection, and any failure is only logged at info level.
                CommonUtils.invokeMethod(out, "flush", ArrayUtils.EMPTY_OBJECT_ARRAY);
            } catch (Throwable e) {
                FineLoggerFactory.getLogger().info(e.getMessage());
            }
        }
    }

    /**
     * Compress files to OutputStream
     *
     * @param out
     * @param folder
     * @throws Exception
     */
    public static void zip(ZipOutputStream out, File folder) throws Exception {
        CommonIOUtils.zip(out, folder, null);
    }

    /**
     * Shows a file or folder in the system file browser on Windows and macOS.
     *
     * @param folderpath
     */
    public static void openWindowsFolder(String folderpath) {
        File f = new File(folderpath);
        if (!f.exists()) {
            return;
        }
        if (f.isFile()) {
            try {
                if (OperatingSystem.isWindows()) {
                    // Windows Explorer opens the parent folder with this item selected; macOS
                    // "open -R" does the same in Finder.
                    Runtime.getRuntime().exec("explorer /select, \"" + f.getAbsolutePath() + '"');
                } else if (OperatingSystem.isMacOS()) {
                    Runtime.getRuntime().exec(new String[]{"/usr/bin/open", "-R", f.getAbsolutePath()});
                }

            } catch (IOException e) {

            }
            return;
        }
        if (f.isDirectory()) {
            String dir = f.getAbsolutePath();
            try {
                if (OperatingSystem.isWindows()) {
                    // On Windows a directory is also selected within its parent, while on macOS it
                    // is opened.
                    Runtime.getRuntime().exec("explorer /select, \"" + dir + '"');
                } else if (OperatingSystem.isMacOS()) {
                    Runtime.getRuntime().exec(new String[]{"/usr/bin/open", f.getAbsolutePath()});
                }
            } catch (IOException e) {

            }
        }
    }

    public static String inputStream2String(InputStream ins) throws UnsupportedEncodingException {
        return new String(inputStream2Bytes(ins), "UTF-8");
    }

    public static String inputStream2String(InputStream ins, String encoding) throws UnsupportedEncodingException {
        return new String(inputStream2Bytes(ins), encoding);
    }

    /**
     * Null input gives an empty array, and read errors return the bytes read so far. The stream is
     * always closed.
     */
    public static byte[] inputStream2Bytes(InputStream is) {
        if (is == null) {
            return new byte[0];
        }
        byte[] bytes = new byte[TW_MB];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            int len;
            while ((len = is.read(bytes)) > 0) {
                byte[] write_bytes = bytes.length == len ? bytes : ArrayUtils.subarray(bytes, 0, len);
                baos.write(write_bytes);
            }
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return baos.toByteArray();
    }

    public static byte[] inputStream2Bytes(InputStream is, int mbsize) {
        // The limit is mbsize * 8 bytes, so mbsize 1024 allows about 8 KB, not megabytes.
        int maxsize = mbsize * 8;
        if (is == null) {
            return new byte[0];
        }
        byte[] bytes = new byte[TW_MB];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            int len;
            if (mbsize > 0) {
                while ((len = is.read(bytes)) > 0) {
                    byte[] write_bytes = bytes.length == len ? bytes : ArrayUtils.subarray(bytes, 0, len);
                    // The check runs before each write and copies the buffer each time, so the
                    // result can pass maxsize by up to one read of 32768 bytes.
                    if (baos.toByteArray().length > maxsize) {
                        throw new IllegalArgumentException();
                    }
                    baos.write(write_bytes);
                }
            } else {
                while ((len = is.read(bytes)) > 0) {
                    byte[] write_bytes = bytes.length == len ? bytes : ArrayUtils.subarray(bytes, 0, len);
                    baos.write(write_bytes);
                }
            }
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return baos.toByteArray();
    }

    public static void copyCharTo(Reader reader, Writer writer)
            throws IOException {
        char[] ch = new char[TW_MB];
        int len = 0;
        while ((len = reader.read(ch)) > 0) {
            writer.write(ch, 0, len);
        }
        writer.flush();
    }

    public static BufferedImage readCacheImage(String path) {
        try {
            lock.readLock().lock();
            return imageMap.get(path);
        } finally {
            lock.readLock().unlock();
        }
    }

    public static BufferedImage putCacheImage(String path, BufferedImage img) {
        try {
            lock.writeLock().lock();
            return imageMap.put(path, img);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public static int removeAllImageCache() {
        // The size is read before the write lock is taken, so a concurrent put can make the
        // returned count differ from what was cleared.
        int size = imageMap.size();
        try {
            lock.writeLock().lock();
            imageMap.clear();
        } finally {
            lock.writeLock().unlock();
        }
        return size;
    }

    public static BufferedImage readImage(InputStream is) throws IOException {
        return ImageIO.read(is);
    }

    public static void deleteFile(File f) {
        if (f != null && f.exists()) {
            if (f.isFile()) {
                // Delete failures are ignored, so a directory with a file that cannot be deleted
                // stays in place.
                f.delete();
            } else if (f.isDirectory()) {
                File[] subs = f.listFiles();
                if (subs != null) {
                    for (File sub : subs) {
                        deleteFile(sub);
                    }
                }
                f.delete();
            }
        }
    }

    /**
     * Return the absolute path name of a new file.
     * <p>
     * The name of tmp file is the middle part of prefix and suffix.
     *
     * @param clazz  the expected class, dir tmp file belong to
     * @param prefix prefix part
     * @param suffix suffix part
     * @return absolute path name of tmp file
     */
    public static String createTmpFile(Class<?> clazz, String prefix, String suffix) throws Exception {
        return TmpFileUtils.createTmpFile(clazz, prefix, suffix, true);
    }
}
