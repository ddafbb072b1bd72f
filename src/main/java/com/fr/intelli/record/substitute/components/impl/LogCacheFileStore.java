/*
 * Persists log cache entries as JSON files under a log_cache folder in the JVM temp directory,
 * with one subfolder per entry type, and can read them all back or delete the whole tree.
 * storeData picks a file for the type through formatCachePath and creates it if needed. It then
 * reads the file's content, passes the new data and that content to JsonListFormatter, and
 * rewrites the file with the result. readDatas walks each type folder and turns every file found
 * into one entry tagged with the folder name. The public methods are synchronized, so on one
 * instance a store never interleaves with a read or a delete.
 */
package com.fr.intelli.record.substitute.components.impl;

import com.fr.general.CommonIOUtils;
import com.fr.intelli.record.substitute.bean.LogCacheData;
import com.fr.intelli.record.substitute.components.LogCacheStore;
import com.fr.intelli.record.substitute.exception.MissingLogCachePathException;
import com.fr.intelli.record.substitute.util.JsonListFormatter;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CommonUtils;
import com.fr.stable.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LogCacheFileStore implements LogCacheStore {

    public static final String TMP_KEY = "java.io.tmpdir";
    /**
     * Number of formatCachePath calls per type so far; it is held in memory only, so a new
     * instance starts every type on a fresh file.
     */
    private Map<String, Integer> countMap = new ConcurrentHashMap<String, Integer>();

    /**
     * File name, without folder or .json suffix, currently written for each type; formatCachePath
     * replaces it every tenth call.
     */
    private Map<String, String> fileNameMap = new ConcurrentHashMap<String, String>();

    @Override
    public synchronized void storeData(LogCacheData data) throws Exception {
        // Null or invalid input, as judged by valiate, is dropped silently instead of throwing.
        if (data == null || !data.valiate()) {
            return;
        }

        File tar = new File(formatCachePath(data.getType()));
        initFileIfAbsent(tar);
        // This is an empty string when the file is missing; right after creation the file exists
        // but holds nothing.
        String existData = readDataFrom(tar);
        String realStore = JsonListFormatter.handle(data.getData(), existData);

        // The whole file is rewritten, not appended, so the merged string must carry every earlier
        // entry.
        storeDataTo(realStore, tar);
    }

    @Override
    public synchronized Set<List<LogCacheData>> readDatas() throws Exception {
        Set<List<LogCacheData>> ret = new HashSet<List<LogCacheData>>();
        try {
            // Every entry directly under the root other than .DS_Store is treated as one type
            // folder; a missing root gives an empty list.
            List<File> folders = collectSonDir(new File(getCacheRootDir()));
   
            if (!folders.isEmpty()) {
                for (File f : folders) {
                    List<File> files = collectFiles(f);
                    List<LogCacheData> data = new ArrayList<LogCacheData>();
   
                    for (File ff : files) {
                        String type = f.getName();
                        data.add(new LogCacheData(readDataFrom(ff), type));
                    }
                    // One list per folder, which is empty when the folder holds no files.
                    ret.add(data);
                }
            }
        } catch (Exception e) {
            // Any failure is logged and whatever was gathered so far is returned; no exception
            // reaches the caller.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return ret;
    }

    @Override
    public synchronized void destory() {
        try {
            // Failures in deleting the log_cache root are logged, not thrown.
            CommonIOUtils.deleteFile(new File(getCacheRootDir()));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private void storeDataTo(String store, File file) throws Exception {
        // Opening the stream without append truncates the file before writing.
        try (FileOutputStream fileWrite = new FileOutputStream(file);
             FileChannel fileChannel = fileWrite.getChannel()) {
            ByteBuffer buffer = ByteBuffer.wrap(store.getBytes(StandardCharsets.UTF_8));

            // A channel write may take only part of the buffer, so it loops until every byte is
            // written.
            while (buffer.hasRemaining()) {
                fileChannel.write(buffer);
            }

            // force(true) pushes both content and metadata to the storage device before the method
            // returns.
            fileChannel.force(true);
        }
    }

    private String readDataFrom(File file) throws Exception {
        if (null == file || !file.exists()) {
            return "";
        }
        FileInputStream fileInputStream = new FileInputStream(file);

        return CommonIOUtils.inputStream2String(fileInputStream);
    }

    /**
     * Returns true only when the file already existed; it returns false for null input and after
     * creating the file, and storeData ignores the result.
     */
    private boolean initFileIfAbsent(File file) throws IOException {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return true;
        }
        File parentFile = file.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }

        file.createNewFile();
        return false;
    }

    private List<File> collectSonDir(File file) {
        List<File> files = new ArrayList<File>();
        if (file.exists() && file.isDirectory()) {
            files.addAll(Arrays.asList(file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return !StringUtils.equals(pathname.getName(), ".DS_Store");
                }
            })));
        }

        return files;
    }

    private List<File> collectFiles(File directory) {
        List<File> files = new ArrayList<File>();
        searchAllFilesTo(directory, files, new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return !StringUtils.equals(pathname.getName(), ".DS_Store");
            }
        });

        return files;
    }

    /**
     * Depth-first: directories are expanded through the filter and plain files are collected,
     * while a missing path or an empty directory adds nothing.
     */
    private void searchAllFilesTo(File file, List<File> files, FileFilter filter) {
        if (!file.exists()) {
            return;
        }

        if (file.isDirectory()) {
            File[] listFiles = file.listFiles(filter);

            if (ArrayUtils.isEmpty(listFiles)) {
                return;
            }

            for (File f : listFiles) {
                searchAllFilesTo(f, files, filter);
            }
        } else {
            files.add(file);
        }
    }
    
    /**
     * Each type writes ten times to one file before switching. Trace: call 1 finds no count,
     * stores 1 and new name A; calls 2 to 10 see counts 1 to 9, keep A and raise the count to 10;
     * call 11 sees 10, 10 % 10 == 0, so it makes name B and stores 11; calls 12 to 20 keep B.
     */
    private String formatCachePath(String type) {
        int CONTROL_NUM = 10;
        
        Integer count = countMap.get(type);
        if (count == null) {
            int ONE = 1;
            countMap.put(type, ONE);
   
            String fileName = formatFileName();
            fileNameMap.put(type, fileName);
   
            return CommonUtils.pathJoin(new String[]{getCacheRootDir(), type, fileName}) + ".json";
        } else if (count.intValue() % CONTROL_NUM == 0) {
            fileNameMap.put(type, formatFileName());
        }
   
        countMap.put(type, (count = count.intValue() + 1));
        return CommonUtils.pathJoin(new String[]{getCacheRootDir(), type, fileNameMap.get(type)}) + ".json";
    }

    private String formatFileName() {
        // Pattern hh is the 12-hour clock hour; the random UUID keeps names unique even within the
        // same hour.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-hh");

        return simpleDateFormat.format(new Date()) + "-" + UUID.randomUUID().toString();
    }

    private String getCacheRootDir() {
        // An unset or empty temp directory property aborts with MissingLogCachePathException.
        String property = System.getProperty(TMP_KEY);
        if (StringUtils.isEmpty(property)) {
            throw new MissingLogCachePathException();
        } 
        
        try {
            // Decodes percent escapes and also turns '+' into a space; on failure the raw value is
            // kept and only a debug line is logged.
            property = URLDecoder.decode(property, "UTF-8");
        } catch (Exception e) {
            FineLoggerFactory.getLogger().debug(e.getMessage(), e);
        }

        return CommonUtils.pathJoin(new String[]{property, "log_cache"});
    }
}
