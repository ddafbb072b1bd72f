package com.fr.io.arch;

import com.fr.io.base.ResourcePaths;
import com.fr.io.base.arch.DiffElement;
import com.fr.io.base.arch.DiffUtils;
import com.fr.io.base.arch.ModificationMonitorProvider;
import com.fr.io.base.arch.ResourceArchitectureProvider;
import com.fr.io.monitor.ResourceEntry;
import com.fr.io.repository.ResourceRepository;
import com.fr.io.utils.RepositoryUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The architecture of the resource folders of a repository: strict entries (with the digest of
 * each file) read from the repository when it is built, kept up to date by add, remove and
 * refresh.
 */
public class ResourceArchitecture implements ResourceArchitectureProvider {

    private static final long serialVersionUID = 6920398475820837461L;

    private final ResourceEntry root;
    private transient ModificationMonitorProvider monitor;

    public ResourceArchitecture(ResourceRepository repository) {
        root = new ResourceEntry(repository, "");
        root.setStrict(true);
        root.refresh("");
        List<ResourceEntry> children = new ArrayList<ResourceEntry>();
        for (String name : repository.list(repository.getWorkRoot())) {
            if (ResourcePaths.isResource(name)) {
                children.add(build(root, name));
            }
        }
        root.setChildren(children.toArray(ResourceEntry.EMPTY_ENTRIES));
    }

    private static ResourceEntry build(ResourceEntry parent, String path) {
        ResourceEntry entry = parent.newChildInstance(path);
        entry.refresh(path);
        if (entry.isDirectory()) {
            ResourceRepository repository = entry.getDependency();
            String[] names = repository.list(StableUtils.pathJoin(repository.getWorkRoot(), path));
            ResourceEntry[] children = new ResourceEntry[names.length];
            for (int i = 0; i < names.length; i++) {
                children[i] = build(entry, path + "/" + names[i]);
            }
            entry.setChildren(children);
        }
        return entry;
    }

    @Override
    public ResourceEntry getRoot() {
        return root;
    }

    @Override
    public synchronized ResourceEntry get(String path) {
        return find(normalize(path));
    }

    private ResourceEntry find(String path) {
        if (StringUtils.isEmpty(path)) {
            return root;
        }
        ResourceEntry current = root;
        while (current != null) {
            ResourceEntry next = null;
            for (ResourceEntry child : current.getChildren()) {
                if (child.getPath().equals(path)) {
                    return child;
                }
                if (path.startsWith(child.getPath() + "/")) {
                    next = child;
                }
            }
            current = next;
        }
        return null;
    }

    public void setMonitor(ModificationMonitorProvider monitor) {
        this.monitor = monitor;
    }

    @Override
    public ModificationMonitorProvider getMonitor() {
        return monitor;
    }

    @Override
    public List<DiffElement> diff(ResourceArchitectureProvider other) {
        return DiffUtils.getDiffElements(root, other.getRoot());
    }

    @Override
    public synchronized void add(String path) {
        path = normalize(path);
        if (find(path) != null) {
            refresh(path);
            return;
        }
        String parentPath = RepositoryUtils.getParent(path);
        ResourceEntry parent = StringUtils.isEmpty(parentPath) || parentPath.equals(path) ? root : find(parentPath);
        if (parent == null) {
            // the parent folder is new as well
            add(parentPath);
            return;
        }
        List<ResourceEntry> children = new ArrayList<ResourceEntry>(Arrays.asList(parent.getChildren()));
        children.add(build(parent, path));
        parent.setChildren(children.toArray(ResourceEntry.EMPTY_ENTRIES));
    }

    @Override
    public synchronized void remove(String path) {
        ResourceEntry entry = find(normalize(path));
        if (entry == null || entry == root) {
            return;
        }
        ResourceEntry parent = entry.getParent();
        List<ResourceEntry> children = new ArrayList<ResourceEntry>(Arrays.asList(parent.getChildren()));
        children.remove(entry);
        parent.setChildren(children.toArray(ResourceEntry.EMPTY_ENTRIES));
    }

    @Override
    public synchronized void refresh(String path) {
        path = normalize(path);
        ResourceEntry entry = find(path);
        if (entry == null) {
            add(path);
        } else {
            entry.refresh(path);
        }
    }

    private static String normalize(String path) {
        String result = RepositoryUtils.formatWindowsSeparator(path == null ? "" : path);
        while (result.startsWith("/")) {
            result = result.substring(1);
        }
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
}
