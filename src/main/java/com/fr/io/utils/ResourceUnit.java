/*
 * A single-use request object. A make overload stores the path plus at most one of a second path,
 * bytes, a stream or a filter. init then checks the path, picks the repository and rewrites the
 * path to an absolute one under the env root, so each operation method is a one-line call on repo.
 * Path handling runs in this order: backslashes become slashes for Windows paths, more than one
 * net ".." is rejected, paths already under the env root are rejected, then the env root is joined
 * on.
 */
package com.fr.io.utils;

import com.fr.io.context.ResourceModuleContext;
import com.fr.io.filter.ResourceFilter;
import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.ResourceRepository;
import com.fr.stable.Filter;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.workspace.WorkContext;
import com.fr.workspace.resource.ResourceIOException;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

class ResourceUnit {
    private static final String BACKSLASH = "\\";
    private static final String SLASH = "/";
    private static final String DOUBLE_DOT = "..";
    /**
     * Chosen once in init from the main path only; copy and rename use this same repository for
     * anotherPath as well.
     */
    private ResourceRepository repo;
    private String path;
    /**
     * Target of rename and copy; it goes through the same preHandle and getTargetPath steps as
     * path.
     */
    private String anotherPath;
    private byte[] data;
    private InputStream dataStream;
    private Filter<String> filter;

    static ResourceUnit make(String path) {
        return new ResourceUnit(path);
    }

    static ResourceUnit make(String path, String anotherPath) {
        return new ResourceUnit(path, anotherPath);
    }

    static ResourceUnit make(String path, byte[] data) {
        return new ResourceUnit(path, data);
    }

    static ResourceUnit make(String path, InputStream dataStream) {
        return new ResourceUnit(path, dataStream);
    }

    static ResourceUnit make(String path, Filter<String> filter) {
        return new ResourceUnit(path, filter);
    }

    private ResourceUnit(String path) {
        // The cast selects the two-String constructor, leaving anotherPath null.
        this(path, (String) null);
    }

    private ResourceUnit(String path, String anotherPath) {
        this.path = path;
        this.anotherPath = anotherPath;
        init();
    }

    private ResourceUnit(String path, byte[] data) {
        this.path = path;
        this.data = data;
        init();
    }

    private ResourceUnit(String path, InputStream dataStream) {
        this.path = path;
        this.dataStream = dataStream;
        init();
    }

    private ResourceUnit(String path, Filter<String> filter) {
        this.path = path;
        this.filter = filter;
        init();
    }

    /**
     * The repository is chosen before getTargetPath rewrites path, so ResourceFilter sees the same
     * relative path when choosing the repository and when mapping the path. A null path is
     * rejected with IllegalArgumentException.
     */
    private void init() {
        if (path != null) {
            this.path = preHandle(path);
            this.repo = getRepository(this.path);
            this.path = getTargetPath(this.path);
            // Checked only when assertions are enabled.
            assert repo != null;
            if (anotherPath != null) {
                this.anotherPath = preHandle(this.anotherPath);
                this.anotherPath = getTargetPath(this.anotherPath);
            }
        } else {
            throw new IllegalArgumentException("[Resource] Path is required for Resource IO operation");
        }
    }

    FineFileEntry getEntry() {
        return repo.getEntry(path);
    }

    FineFileEntry[] listEntry() {
        return repo.listEntry(path);
    }

    URL getResource() {
        return repo.getResource(path);
    }

    InputStream read() throws ResourceIOException {
        return repo.read(path);
    }

    String[] list() {
        return repo.list(path, filter);
    }

    byte[] readFully() {
        return repo.readFully(path);
    }

    InputStream openStream() {
        return repo.openStream(path);
    }

    void write() {
        // Data bytes take priority over the stream; empty bytes write an empty file. No data and no
        // stream are rejected.
        if (this.data != null) {
            repo.write(path, data);
        } else if (dataStream != null) {
            repo.write(path, dataStream);
        } else {
            throw new IllegalArgumentException("[Resource] No data array or inputSteam set to write");
        }
    }

    boolean createFile() {
        return repo.createFile(path);
    }

    boolean createDirectory() {
        return repo.createDirectory(path);
    }

    boolean delete() {
        return repo.delete(path);
    }

    boolean rename() {
        return repo.rename(path, anotherPath);
    }

    boolean exist() {
        return repo.exist(path);
    }

    void appendWrite() throws ResourceIOException {
        // Uses only the byte array; a unit built with a stream passes null data here.
        repo.appendWrite(path, data);
    }

    boolean copy() throws ResourceIOException {
        return repo.copy(path, anotherPath);
    }

    boolean isDirectory() {
        return repo.isDirectory(path);
    }

    boolean isDirectoryExist() {
        // Requires both existence and directory status from the same repository.
        return repo.exist(path) && repo.isDirectory(path);
    }

    long lastModified() {
        return repo.lastModified(path);
    }

    long length() {
        return repo.length(path);
    }

    /**
     * The mapped absolute path produced in init, not the caller's input.
     */
    String getRealPath(){
        return path;
    }

    private ResourceRepository getRepository(String path) {
        //分库模式
        if (!ResourceIOUtils.isIsolationMode()) {
            // A path counts as a resource only outside isolation mode, so only this branch can
            // route to the current module repository.
            return isResource(path) ? ResourceModuleContext.getCurrentRepo() : ResourceIOUtils.getUnderlying();
        }

        //非分库模式 只能操作工作空间
        return ResourceIOUtils.getUnderlying();
    }

    private String getTargetPath(String path) {
        String envPath;
        if (ResourceIOUtils.isIsolationMode()) {
            // The root used to reject absolute input: the env path in isolation mode, otherwise
            // the configured work root.
            envPath = getEnvPath();
        } else {
            envPath = ResourceModuleContext.getConfig().getWorkRoot();
        }

        //安全性检查
        if (RepositoryUtils.isWindowsPath(envPath)) {
            envPath = envPath.replace(BACKSLASH, SLASH);
        }
        //注意需要容错处理(如路径最后面是否是分隔符等)
        if (path.startsWith(envPath.endsWith(SLASH) ? envPath : envPath.concat(SLASH))) {
            throw new RuntimeException("[Resource] Absolute path is not permitted!");
        }

        //路径映射
        return isResource(path) ? toResPath(path) : toLocalPath(path);
    }

    private String getEnvPath() {
        // A WAR-backed underlying repository always maps to the fixed /WEB-INF root.
        if (ResourceIOUtils.getUnderlying().getIdentity().equals("WAR")) {
            return "/WEB-INF";
        }

        String path = WorkContext.getCurrent().getPath();
        // With no workspace path, this falls back to the URL-decoded location of the code source.
        if (StringUtils.isEmpty(path)) {
            try {
                path = URLDecoder.decode(ResourceIOUtils.class.getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                //ignore
            }
            String matched = "WEB-INF";
            // Looks for WEB-INF first, then classes, then lib; the first one found wins.
            int index = path.indexOf(matched);
            if (index < 0) {
                matched = "classes";
                index = path.indexOf(matched);
            }
            if (index < 0) {
                matched = "lib";
                index = path.indexOf(matched);
            }

            // The match must be past position 0. For /srv/app/WEB-INF/lib/x.jar, index 9 plus
            // length 7 plus 1 gives /srv/app/WEB-INF/. A match at 0 or no match falls back to the
            // parent.
            if (index > 0) {
                // Keeps the prefix up to the end of the matched folder name plus one.
                path = path.substring(0, index + matched.length() + 1);
            } else {
                path = RepositoryUtils.getParent(path);
            }
        }

        return path;
    }

    private String preHandle(String path) {
        //安全性检查
        if (RepositoryUtils.isWindowsPath(path)) {
            path = path.replace(BACKSLASH, SLASH);
        }
        //只允许一级上级目录
        if (exceedsParentLevel(path)) {
            throw new RuntimeException("[Resource] Only one \"../\" permitted in path!");
        }

        return path;
    }

    /**
     * Tracks net depth over slash-separated segments, ignoring empty and "." segments. Fails only
     * when depth drops below -1: ../a is allowed, ../../a is rejected, and a/../../b is allowed
     * because it ends at -1.
     */
    private boolean exceedsParentLevel(String path) {
        int depth = 0;
        for (String segment : path.split(SLASH)) {
            if (segment.equals(DOUBLE_DOT)) {
                depth--;
                if (depth < -1) {
                    return true;
                }
            } else if (!segment.isEmpty() && !segment.equals(".")) {
                depth++;
            }
        }
        return false;
    }

    private boolean isResource(String path) {
        // Always false in isolation mode, whatever the filter says.
        return !ResourceIOUtils.isIsolationMode() && ResourceFilter.getInstance().accept(path);
    }

    private String toResPath(String path) {
        //从context运行库中读取资源
        //要加上该env对应的路径(/WEB-INF or 容器中总体jar包的base地址)
        String envPath = ResourceIOUtils.isIsolationMode() ? getEnvPath() : ResourceModuleContext.getConfig().getWorkRoot();
        // A root of "/" just gets the path prefixed with a slash, so a/b becomes /a/b.
        if (envPath.equals(SLASH)) {
            return SLASH.concat(path);
        }

        return StableUtils.pathJoin(envPath, path);
    }

    private String toLocalPath(String path) {
        //从Env本地路径读取资源
        //要加上该env对应的路径(/WEB-INF or 容器中总体jar包的base地址)
        if (getEnvPath().equals(SLASH)) {
            return SLASH.concat(path);
        }

        return StableUtils.pathJoin(getEnvPath(), path);
    }
}
