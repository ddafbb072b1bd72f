/*
 * Copies resources bundled on the classpath into files in the JVM temp directory and deletes stale
 * copies of those files. createTmpFile first confirms that the directory held in the shared static
 * tmpdir still exists, recreating it if needed. It can then sweep earlier files with the same
 * prefix and suffix, and finally streams the resource into a fresh temp file. cleanUpInnerTmpFiles
 * runs the same sweep for a fixed list of known file names, though files ending in ".jar" are
 * never deleted.
 */
package com.fr.file;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CommonUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/**
 *
 * 临时文件辅助类
 */
public abstract class TmpFileUtils {

    private TmpFileUtils() {
    }
    /**
     * Resolved once from the java.io.tmpdir property when the class loads; checkTmpDir replaces it
     * if the directory later disappears.
     */
    private static File tmpdir = initTmpDir();

    private static final File FONT_TMP_FILE = new File("+~JF.tmp");

    private static final File BYTEBUDDY_ATTACHER_TMP_FILE = new File("byteBuddyAttacher.jar");

    private static final File BYTEBUDDY_AGENT_TMP_FILE = new File("byteBuddyAgent.jar");

    private static final File EHCACHE_TMP_FILE = new File("ehcache_auto_created.diskstore");

    /**
     * Only the name of each entry is used: cleanUpInnerTmpFiles splits it at the first dot into a
     * prefix and a suffix for matching.
     */
    private static final File[] TMP_FILES = {
            FONT_TMP_FILE,
            BYTEBUDDY_AGENT_TMP_FILE,
            BYTEBUDDY_ATTACHER_TMP_FILE,
            EHCACHE_TMP_FILE
    };

    /**
     * For example, "ehcache_auto_created.diskstore" becomes the prefix "ehcache_auto_created" and
     * the suffix ".diskstore". The two jar entries reach cleanUpTmpFiles but are skipped by its
     * ".jar" check, so only the font and ehcache patterns actually delete anything.
     */
    public static void cleanUpInnerTmpFiles() {
        for (File file : TMP_FILES) {
            String name = file.getName();
            int idx = name.indexOf('.');
            cleanUpTmpFiles(name.substring(0, idx), name.substring(idx), tmpdir);
        }
    }


    /**
     * 某文件在clazz中, 需把它导出为临时文件
     *
     * @param clazz            根据这个类的类加载器找到文件流
     * @param tmpFileName      临时文件的名称
     * @param tmpFileExtension 临时文件的后缀
     * @param cleanUp          是否要先清理以前的同名临时文件
     * @return 临时文件全路径名(找不到返回null)
     * @throws Exception
     */
    public static String createTmpFile(Class<?> clazz, String tmpFileName,
                                       String tmpFileExtension, boolean cleanUp) throws Exception {
        // The resource path is resolved through the class, so a name without a leading slash is
        // relative to that class's package; a missing resource returns null before any file is
        // touched.
        try (InputStream in = clazz.getResourceAsStream(tmpFileName + tmpFileExtension)) {
            if (in == null || !checkTmpDir()) {
                return null;
            }
            if (cleanUp) {
                // 清理磁盘上以前的临时文件
                cleanUpTmpFiles(tmpFileName, tmpFileExtension, tmpdir);
            }
            // File.createTempFile puts a generated part between prefix and suffix in the default
            // temp directory. This is what lets a later prefix/suffix sweep find earlier copies.
            File file = File.createTempFile(tmpFileName, tmpFileExtension);
            // The finally block registers the file for deletion at JVM exit even when copying
            // fails partway.
            try (FileOutputStream out = new FileOutputStream(file)) {
                int count;
                byte[] buffer = new byte[1024];

                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                // 虚拟机退出的时候删除
                file.deleteOnExit();
            }
            return file.getAbsolutePath();
        }
    }

    /**
     * Never returns false: it either confirms the directory exists, recreating it once, or throws
     * IOException.
     */
    private static boolean checkTmpDir() throws IOException {
        if (!tmpdir.exists()) {
            // 注意, 可能在某些操作下Temp被删了, 但不能因为这个结果一直返回false, 所以重新创建一把.
            tmpdir = initTmpDir();
            if (!tmpdir.exists()) {
                throw new IOException("failed to create tmp dir");
            }
        }
        return true;
    }

    private static File initTmpDir() {
        String path = System.getProperty("java.io.tmpdir");
        File tmpDir = new File(path);

        FineLoggerFactory.getLogger().info("Temp file path :{}", tmpDir.getAbsolutePath());

        CommonUtils.mkdirs(tmpDir);

        return tmpDir;
    }


    /**
     * 清理临时目录下以前的临时文件
     */
    private static void cleanUpTmpFiles(String tmpFileName, String tmpFileExtension, File dir) {
        cleanUpTmpFiles(tmpFileName, tmpFileExtension, dir, null);
    }

    private static void cleanUpTmpFiles(String tmpFileName, String tmpFileExtension, File dir, IOFileFilter... others) {
        // The check is an exact, case-sensitive comparison against ".jar", unlike the
        // case-insensitive filters below.
        if (filterSuffix(tmpFileExtension)) {
            // 后缀名为jar的文件不清理
            return;
        }
        // Only the last path segment of the name is used as the prefix, and both the prefix and
        // suffix match ignore case.
        IOFileFilter prefixFilter = FileFilterUtils.prefixFileFilter(new File(tmpFileName).getName(), IOCase.INSENSITIVE);
        IOFileFilter suffixFilter = FileFilterUtils.suffixFileFilter(tmpFileExtension, IOCase.INSENSITIVE);
        IOFileFilter fileFilter = FileFilterUtils.and(prefixFilter, suffixFilter);

        if (ArrayUtils.isNotEmpty(others)) {
            IOFileFilter othersFilter = FileFilterUtils.and(others);
            fileFilter = FileFilterUtils.and(fileFilter, othersFilter);
        }

        // A null directory filter makes listFiles search dir alone, without descending into
        // subdirectories. A failed delete is ignored.
        Collection<File> todel = FileUtils.listFiles(dir, fileFilter, null);
        for (File file : todel) {
            file.delete();
        }
    }

    private static boolean filterSuffix(String tmpFileExtension) {
        return (tmpFileExtension.equals(".jar"));
    }

}
