/*
 * Manages the assist/update folder. Construction extracts an inner update.zip from each configured
 * source archive and unzips it into that folder, unless update.zip already exists. read treats
 * each non-zip entry of the folder as a task directory and parses its update.properties into an
 * UpdateTaskAttr. makeNew deletes an existing folder first so extraction is redone, while
 * makeIfAbsent reuses what is there.
 */
package com.fr.update.base;

import com.fr.general.IOUtils;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Filter;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FineUpdateUnit implements UpdateUnit {

    private static final String UPDATE_PATH = StableUtils.pathJoin("assist", "update");

    private static final String UPDATE_ZIP = "update.zip";

    private static final String ZIP = "zip";

    public static final String UPDATE_PROPERTIES = "update.properties";

    /**
     * Private, so instances come only from the factory methods, and construction alone triggers
     * extraction, possibly throwing IOException.
     */
    private FineUpdateUnit() throws IOException {
        init();
    }

    public static FineUpdateUnit makeIfAbsent() throws IOException {
        return new FineUpdateUnit();
    }

    public static FineUpdateUnit makeNew() throws IOException {
        if (exist()) {
            // This throwaway instance may itself extract first, then the whole folder is deleted
            // so the returned instance extracts afresh.
            new FineUpdateUnit().delete();
        }
        return new FineUpdateUnit();
    }

    private static boolean exist() {
        return ResourceIOUtils.exist(UPDATE_PATH);
    }

    private void init() throws IOException {
        String updateZipPath = StableUtils.pathJoin(UPDATE_PATH, UPDATE_ZIP);
        // Presence is checked once, so every source path is processed in turn, each writing to the
        // same update.zip path and unzipping into the same folder.
        if (!ResourceIOUtils.exist(updateZipPath)) {
            for (String sourcePath : UpdateSourceManager.getInstance().getSourcePaths()) {
                extractResource(updateZipPath, sourcePath);
            }
        }
    }

    private void extractResource(String updateZipPath, String sourcePath) throws IOException {
        // A missing source aborts init, and with it the constructor.
        if (!ResourceIOUtils.exist(sourcePath)) {
            throw new FileNotFoundException(sourcePath);
        }
        String realPath = ResourceIOUtils.getRealPath(sourcePath);
        try (ZipFile zip = new ZipFile(realPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // Only file entries whose full name equals update.zip, ignoring case, are copied,
                // so UPDATE.ZIP matches but lib/update.zip does not.
                if (entry.isDirectory() || !name.equalsIgnoreCase(UPDATE_ZIP)) {
                    continue;
                }

                InputStream in = zip.getInputStream(entry);
                ResourceIOUtils.write(updateZipPath, in);
            }
        }

        if (ResourceIOUtils.exist(updateZipPath)) {
            String updateFolderRealPath = ResourceIOUtils.getRealPath(UPDATE_PATH);
            String updateZipRealPath = ResourceIOUtils.getRealPath(updateZipPath);
            IOUtils.unzip(new File(updateZipRealPath), updateFolderRealPath);
        } else {
            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug("[Resource] Update zip create failed.");
            }
        }
    }

    @Override
    public synchronized List<UpdateTaskAttr> read() {
        List<UpdateTaskAttr> attrs = new ArrayList<>(8);
        // The suffix test has no dot, so update.zip and any name ending in "zip" are left out of
        // the task ids.
        List<String> updateIds = Arrays.asList(ResourceIOUtils.list(UPDATE_PATH, new Filter<String>() {
            @Override
            public boolean accept(String s) {
                // 过滤以zip结尾的文件
                return !s.endsWith(ZIP);
            }
        }));
        for (String id : updateIds) {
            String path = StableUtils.pathJoin(UPDATE_PATH, id);
            String propPath = StableUtils.pathJoin(path, UPDATE_PROPERTIES);
            UpdateTaskAttr attr = UpdateTaskAttr.readProp(ResourceIOUtils.readBytes(propPath));
            // One unreadable properties file is logged and skipped rather than failing the whole
            // read.
            if (attr == null) {
                FineLoggerFactory.getLogger().error("[Resource] --- read {}'s attr failed ---", propPath);
                continue;
            }
            // The attr records its task folder, assist/update/<id>.
            attr.setSourcePath(path);
            attrs.add(attr);
        }

        return attrs;
    }

    @Override
    public String getPath() {
        return UPDATE_PATH;
    }

    @Override
    public synchronized boolean delete() {
        return ResourceIOUtils.delete(UPDATE_PATH);
    }

}
