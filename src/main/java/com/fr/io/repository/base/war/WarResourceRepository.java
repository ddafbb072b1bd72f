package com.fr.io.repository.base.war;

import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.base.BaseResourceRepository;
import com.fr.io.utils.RepositoryUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Filter;
import com.fr.workspace.resource.ResourceIOException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.ToLongFunction;

import javax.servlet.ServletContext;

/**
 * The files of a deployed web application, read through its servlet context. Paths are the
 * context's, starting with "/", such as "/WEB-INF/reportlets/a.cpt". Nothing can be changed:
 * writes throw and the other changes answer false.
 */
class WarResourceRepository extends BaseResourceRepository {

    static final String IDENTITY = "WAR";

    private static final String SLASH = "/";

    private final ServletContext context;

    WarResourceRepository(String name, String workRoot, ServletContext context) {
        super(name, workRoot);
        this.context = context;
    }

    @Override
    public String getIdentity() {
        return IDENTITY;
    }

    @Override
    public String getSeparator() {
        return SLASH;
    }

    @Override
    public FineFileEntry getEntry(String path) {
        return exist(path) ? entry(path, isDirectory(path)) : null;
    }

    @Override
    public FineFileEntry[] listEntry(String path) {
        List<FineFileEntry> entries = new ArrayList<FineFileEntry>();
        Set<String> children = children(path);
        if (children != null) {
            for (String child : children) {
                entries.add(entry(child, child.endsWith(SLASH)));
            }
        }
        return entries.toArray(new FineFileEntry[0]);
    }

    @Override
    public URL getResource(String path) {
        try {
            return context.getResource(path);
        } catch (MalformedURLException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * @return null for a folder or a missing path
     */
    @Override
    public InputStream read(String path) throws ResourceIOException {
        return isDirectory(path) ? null : context.getResourceAsStream(path);
    }

    @Override
    public String[] list(String path, Filter<String> filter) {
        List<String> names = new ArrayList<String>();
        Set<String> children = children(path);
        if (children != null) {
            for (String child : children) {
                String name = RepositoryUtils.getName(child);
                if (filter == null || filter.accept(name)) {
                    names.add(name);
                }
            }
        }
        return names.toArray(new String[0]);
    }

    @Override
    public boolean exist(String path) {
        return getResource(path) != null || children(path) != null;
    }

    @Override
    public boolean isDirectory(String path) {
        return children(path) != null;
    }

    @Override
    public long lastModified(String path) {
        return header(path, URLConnection::getLastModified);
    }

    @Override
    public long length(String path) {
        return Math.max(header(path, URLConnection::getContentLengthLong), 0L);
    }

    @Override
    public void write(String path, byte[] content) throws ResourceIOException {
        throw new ResourceIOException("[Resource] War repository is read-only, cannot write " + path);
    }

    @Override
    public void appendWrite(String path, byte[] content) throws ResourceIOException {
        throw new ResourceIOException("[Resource] War repository is read-only, cannot write " + path);
    }

    @Override
    public boolean createFile(String path) {
        return false;
    }

    @Override
    public boolean createDirectory(String path) {
        return false;
    }

    @Override
    public boolean delete(String path) {
        return false;
    }

    @Override
    public boolean rename(String from, String to) {
        return false;
    }

    @Override
    public boolean copyFile(String path, String sourcePath) {
        return false;
    }

    @Override
    public void shutDown() {
    }

    /**
     * The context paths directly under the folder, folders ending with "/"; null when the path is
     * no folder.
     */
    private Set<String> children(String path) {
        return context.getResourcePaths(path.endsWith(SLASH) ? path : path + SLASH);
    }

    private FineFileEntry entry(String path, boolean directory) {
        FineFileEntry entry = new FineFileEntry(path);
        entry.setDirectory(directory);
        if (!directory) {
            entry.setSize(length(path));
        }
        entry.setTimestamp(lastModified(path));
        return entry;
    }

    /**
     * A header of the resource's connection, or 0 when the resource is missing or unreadable. The
     * connection's stream, which reading a header may open, is closed again.
     */
    private long header(String path, ToLongFunction<URLConnection> header) {
        URL url = getResource(path);
        if (url == null) {
            return 0L;
        }
        try {
            URLConnection connection = url.openConnection();
            try {
                return header.applyAsLong(connection);
            } finally {
                connection.getInputStream().close();
            }
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return 0L;
        }
    }
}
