/*
 * Copies the workspace content of a WAR deployment into a local file-system repository and
 * installs a hybrid repository over both. This only runs when the workspace is a WAR deployment
 * and a ServletContext singleton is found. It then lists the direct children of /WEB-INF, drops
 * lib, plugins and classes, and copies each one recursively into a repository rooted at the
 * workspace path. Only files that are missing locally are written, so local files that already
 * exist are never overwritten. Every start copies the CDN switch and path into ResourceConf, and
 * stop puts back the file-system singleton as the underlying store.
 */
package com.fr.io;

import com.fr.config.CdnServerConfig;
import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.HybridResourceRepository;
import com.fr.io.repository.ResourceRepository;
import com.fr.io.repository.base.fs.FSRepositoryFactory;
import com.fr.io.repository.base.fs.FileSystemRepository;
import com.fr.io.repository.base.war.WarRepositoryFactory;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Filter;
import com.fr.stable.StableUtils;
import com.fr.web.struct.category.ResourceConf;
import com.fr.workspace.WorkContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

public class BaseResourceActivator extends Activator {

    public static final String WAR_WEB_INF = "/WEB-INF";
    public static final String LIB = "lib";
    public static final String PLUGINS = "plugins";
    public static final String CLASSES = "classes";

    @Override
    public void start() {
        // When no ServletContext singleton is registered, the WAR bootstrap is skipped and only
        // the CDN settings below are applied.
        ServletContext context = findSingleton(ServletContext.class);
        if (WorkContext.getCurrent().isWarDeploy() && context != null) {
            ResourceRepository warOldRepo = new WarRepositoryFactory(context).produce("WAR", WAR_WEB_INF);
            ResourceRepository localEnv = FSRepositoryFactory.getInstance().produce("LOCAL_ENV", WorkContext.getCurrent().getPath());
            // Copying finishes before the hybrid repository is installed, so the local side
            // already holds the WEB-INF content when it becomes the underlying store.
            bootstrap(warOldRepo, localEnv);
            ResourceIOUtils.setUnderlying(new HybridResourceRepository(localEnv, warOldRepo));
            FineLoggerFactory.getLogger().info("[Resource] War deploy bootstrap is completed!");
        }
        ResourceConf.getInstance().setTurnOnCDN(CdnServerConfig.getInstance().getTurnOn());
        ResourceConf.getInstance().setCDNPath(CdnServerConfig.getInstance().getPath());
    }

    /**
     * The filter is only applied to the top level of the source work root, so a nested folder
     * named lib, for example reportlets/lib, is still copied. Each accepted entry is passed on by
     * its bare name, which copy treats as a path relative to both roots.
     */
    private void bootstrap(ResourceRepository src, ResourceRepository target) {
        // 仅需要复制WEB-INF/下的直接子目录或者子文件
        for (FineFileEntry baseAttribute : list(src, src.getWorkRoot(), new Filter<FineFileEntry>() {
            //过滤掉WEB-INF/lib、WEB-INF/plugins、WEB-INF/classes文件夹
            @Override
            public boolean accept(FineFileEntry object) {
                return !object.getName().equals(LIB) && !object.getName().equals(PLUGINS) && !object.getName().equals(CLASSES);
            }
        })) {
            copy(src, target, baseAttribute.getName(), baseAttribute.isDirectory());
        }
    }

    /**
     * The path is relative to both work roots and grows as directories recurse; for example,
     * "reportlets/a.cpt" is read from srcRoot/reportlets/a.cpt and written to
     * dstRoot/reportlets/a.cpt. A null read stream skips the file silently. A close failure is
     * logged and not rethrown, while a write failure still propagates after the stream is closed.
     */
    private void copy(ResourceRepository src, ResourceRepository target, String path, boolean isDir) {
        String srcRoot = src.getWorkRoot();
        String dstRoot = target.getWorkRoot();
        String srcPath = StableUtils.pathJoin(srcRoot, path);
        if (isDir) {
            for (FineFileEntry baseAttribute : src.listEntry(srcPath)) {
                copy(src, target, StableUtils.pathJoin(path, baseAttribute.getName()), baseAttribute.isDirectory());
            }
        } else {
            String target_path = StableUtils.pathJoin(dstRoot, path);
            if (!target.exist(target_path)) {
                InputStream contentAsStream = src.read(srcPath);
                if (contentAsStream != null) {
                    try {
                        target.write(target_path, contentAsStream);
                    } finally {
                        try {
                            contentAsStream.close();
                        } catch (IOException e) {
                            FineLoggerFactory.getLogger().error(e.getMessage(), e);
                        }
                    }
                }
            }
        }
    }

    /**
     * A null or empty listing gives an empty array rather than null, so the for-each in bootstrap
     * can always iterate the result.
     */
    private FineFileEntry[] list(ResourceRepository dir, String path, Filter<FineFileEntry> filter) {
        FineFileEntry[] entrys = dir.listEntry(path);
        List<FineFileEntry> files = new ArrayList<FineFileEntry>();
        if (!ArrayUtils.isEmpty(entrys)) {
            for (FineFileEntry f : entrys) {
                if (filter.accept(f)) {
                    files.add(f);
                }
            }
        }
        return files.toArray(new FineFileEntry[0]);
    }

    @Override
    public void stop() {
        // This resets the store whether or not start installed the hybrid repository.
        ResourceIOUtils.setUnderlying(FileSystemRepository.getSingleton());
    }
}
