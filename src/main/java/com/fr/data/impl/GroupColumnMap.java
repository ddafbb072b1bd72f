package com.fr.data.impl;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The groups of one column of a result, by group key, in the order met.
 */
public class GroupColumnMap {

    private final Map<Object, GroupList> groups = new LinkedHashMap<Object, GroupList>();

    public GroupList get(Object key) {
        return groups.get(key);
    }

    public void put(Object key, GroupList groupList) {
        groups.put(key, groupList);
    }

    /**
     * @return an iterator of the {@link Map.Entry}s, group key to {@link GroupList}
     */
    public Iterator getIterator() {
        return groups.entrySet().iterator();
    }
}
