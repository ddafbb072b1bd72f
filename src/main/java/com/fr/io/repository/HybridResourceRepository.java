package com.fr.io.repository;

import com.fr.io.repository.base.multi.MultiResourceRepository;
import com.fr.io.utils.RepositoryUtils;
import com.fr.stable.Filter;
import com.fr.stable.StableUtils;
import com.fr.workspace.resource.ResourceIOException;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

/**
 * A main repository with fellows that its reads fall back to: a path missing from the main
 * repository is looked up in each fellow in turn, under the fellow's own root. Listings join the
 * main repository's names with the fellows'. Every change goes to the main repository.
 */
public class HybridResourceRepository extends MultiResourceRepository {

    private static final String SLASH = "/";

    public HybridResourceRepository(ResourceRepository main, ResourceRepository... fellows) {
        super(main);
        if (fellows != null) {
            for (ResourceRepository fellow : fellows) {
                attach(FellowRepository.create(fellow));
            }
        }
    }

    @Override
    public String getSeparator() {
        return getMain().getSeparator();
    }

    @Override
    public FineFileEntry getEntry(String path) {
        return first(path, ResourceRepository::getEntry);
    }

    @Override
    public FineFileEntry[] listEntry(String path) {
        Map<String, FineFileEntry> entries = new LinkedHashMap<String, FineFileEntry>();
        add(entries, getMain().listEntry(path));
        for (FellowRepository fellow : getFellowRepositories()) {
            add(entries, fellow.listEntry(toFellowPath(fellow, path)));
        }
        return entries.values().toArray(new FineFileEntry[0]);
    }

    @Override
    public URL getResource(String path) {
        return first(path, ResourceRepository::getResource);
    }

    @Override
    public InputStream read(String path) throws ResourceIOException {
        return first(path, ResourceRepository::read);
    }

    @Override
    public String[] list(String path, Filter<String> filter) {
        Set<String> names = new LinkedHashSet<String>();
        add(names, getMain().list(path, filter));
        for (FellowRepository fellow : getFellowRepositories()) {
            add(names, fellow.list(toFellowPath(fellow, path), filter));
        }
        return names.toArray(new String[0]);
    }

    @Override
    public boolean exist(String path) {
        if (getMain().exist(path)) {
            return true;
        }
        for (FellowRepository fellow : getFellowRepositories()) {
            if (fellow.exist(toFellowPath(fellow, path))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isDirectory(String path) {
        return first(path, ResourceRepository::isDirectory);
    }

    @Override
    public long lastModified(String path) {
        return first(path, ResourceRepository::lastModified);
    }

    @Override
    public long length(String path) {
        return first(path, ResourceRepository::length);
    }

    @Override
    public void write(String path, byte[] content) throws ResourceIOException {
        getMain().write(path, content);
    }

    @Override
    public void write(String path, InputStream stream) throws ResourceIOException {
        getMain().write(path, stream);
    }

    @Override
    public boolean createFile(String path) throws ResourceIOException {
        return getMain().createFile(path);
    }

    @Override
    public boolean createDirectory(String path) {
        return getMain().createDirectory(path);
    }

    @Override
    public boolean delete(String path) {
        return getMain().delete(path);
    }

    @Override
    public boolean rename(String from, String to) throws ResourceIOException {
        return getMain().rename(from, to);
    }

    /**
     * Reads the file where it is found and writes the copy to the main repository.
     */
    @Override
    public boolean copyFile(String path, String sourcePath) throws ResourceIOException {
        return copyWithReadWrite(path, sourcePath);
    }

    @Override
    public void shutDown() {
        getMain().shutDown();
    }

    /**
     * Runs the operation on the main repository when it has the path, else on the first fellow
     * that has it; when none has it, on the main repository.
     */
    private <R> R first(String path, BiFunction<ResourceRepository, String, R> operation) {
        if (!getMain().exist(path)) {
            for (FellowRepository fellow : getFellowRepositories()) {
                String fellowPath = toFellowPath(fellow, path);
                if (fellow.exist(fellowPath)) {
                    return operation.apply(fellow, fellowPath);
                }
            }
        }
        return operation.apply(getMain(), path);
    }

    /**
     * The path under the main repository's root moved under the fellow's root; other paths stay.
     * For example, "/ws/reportlets/a.cpt" with main root "/ws" and fellow root "/WEB-INF" gives
     * "/WEB-INF/reportlets/a.cpt".
     */
    private String toFellowPath(ResourceRepository fellow, String path) {
        String root = RepositoryUtils.formatWindowsSeparator(getMain().getWorkRoot());
        String target = RepositoryUtils.formatWindowsSeparator(path);
        if (root == null || target == null) {
            return path;
        }
        String prefix = root.endsWith(SLASH) ? root : root + SLASH;
        if (target.equals(root)) {
            return fellow.getWorkRoot();
        }
        if (target.startsWith(prefix)) {
            return StableUtils.pathJoin(fellow.getWorkRoot(), target.substring(prefix.length()));
        }
        return path;
    }

    private static void add(Map<String, FineFileEntry> entries, FineFileEntry[] more) {
        if (more != null) {
            for (FineFileEntry entry : more) {
                if (!entries.containsKey(entry.getName())) {
                    entries.put(entry.getName(), entry);
                }
            }
        }
    }

    private static void add(Set<String> names, String[] more) {
        if (more != null) {
            for (String name : more) {
                names.add(name);
            }
        }
    }
}
