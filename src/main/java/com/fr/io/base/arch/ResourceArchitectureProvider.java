package com.fr.io.base.arch;

import com.fr.io.monitor.ResourceEntry;

import java.io.Serializable;
import java.util.List;

/**
 * The tree of the resources under a work root, with a digest of each file, so that two nodes can
 * compare what they hold. Paths are relative to the work root.
 */
public interface ResourceArchitectureProvider extends Serializable {

    /**
     * The entry of the work root; its children are the resource folders.
     */
    ResourceEntry getRoot();

    /**
     * @return the entry of the path, or null when the architecture has none
     */
    ResourceEntry get(String path);

    /**
     * The monitor that keeps the architecture up to date with changes made outside the program.
     */
    ModificationMonitorProvider getMonitor();

    /**
     * What the other architecture must change to become this one: a created, deleted, updated or
     * same element for each file of either (directories only as mkdir).
     */
    List<DiffElement> diff(ResourceArchitectureProvider other);

    /**
     * Takes in the path (and what lies under it) as it is now.
     */
    void add(String path);

    /**
     * Forgets the path and what lies under it.
     */
    void remove(String path);

    /**
     * Reads the entry of the path again.
     */
    void refresh(String path);
}
