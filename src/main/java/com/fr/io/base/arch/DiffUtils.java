package com.fr.io.base.arch;

import com.fr.io.monitor.ResourceEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Compares two resource trees.
 */
public class DiffUtils {

    private DiffUtils() {
    }

    /**
     * What the remote tree must change to become the local one. Files are compared by digest (by
     * length and time when either has none); a file only local is created, one only remote is
     * deleted, a directory only local is made. Elements carry no content.
     *
     * @param local  the local tree, or null when it is missing
     * @param remote the remote tree, or null when it is missing
     */
    public static List<DiffElement> getDiffElements(ResourceEntry local, ResourceEntry remote) {
        List<DiffElement> result = new ArrayList<DiffElement>();
        Map<String, ResourceEntry> locals = new HashMap<String, ResourceEntry>();
        Map<String, ResourceEntry> remotes = new HashMap<String, ResourceEntry>();
        collect(local, locals);
        collect(remote, remotes);
        for (Map.Entry<String, ResourceEntry> entry : locals.entrySet()) {
            ResourceEntry ours = entry.getValue();
            ResourceEntry theirs = remotes.get(entry.getKey());
            if (ours.isDirectory()) {
                if (theirs == null || !theirs.isDirectory()) {
                    result.add(new DiffElement(4, entry.getKey()));
                }
            } else if (theirs == null || theirs.isDirectory()) {
                result.add(new DiffElement(0, entry.getKey()));
            } else {
                result.add(new DiffElement(same(ours, theirs) ? 3 : 2, entry.getKey()));
            }
        }
        for (Map.Entry<String, ResourceEntry> entry : remotes.entrySet()) {
            if (!locals.containsKey(entry.getKey()) && !entry.getValue().isDirectory()) {
                result.add(new DiffElement(1, entry.getKey()));
            }
        }
        return result;
    }

    private static boolean same(ResourceEntry ours, ResourceEntry theirs) {
        if (ours.getDigest().isEmpty() || theirs.getDigest().isEmpty()) {
            return ours.getLength() == theirs.getLength() && ours.getLastModified() == theirs.getLastModified();
        }
        return ours.getDigest().equals(theirs.getDigest());
    }

    private static void collect(ResourceEntry entry, Map<String, ResourceEntry> entries) {
        if (entry == null || !entry.isExists()) {
            return;
        }
        if (!entry.getPath().isEmpty()) {
            entries.put(entry.getPath(), entry);
        }
        for (ResourceEntry child : entry.getChildren()) {
            collect(child, entries);
        }
    }
}
