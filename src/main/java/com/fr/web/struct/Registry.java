/*
 * Holds a static, process-wide map from an atom class to the ordered set of atoms registered as
 * its children. All three operations lock on the class, so reads and writes of the plain sets
 * never interleave.
 */
package com.fr.web.struct;

import com.fr.common.annotations.Open;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Open
public class Registry {
    /**
     * Each bucket is a `LinkedHashSet`, so duplicates collapse and `getChildren` returns atoms in
     * first-registration order.
     */
    private static Map<Class<? extends Atom>, LinkedHashSet<Atom>> children = new ConcurrentHashMap<>();

    public static synchronized void register(Class<? extends Atom> clazz, Atom... atoms) {
        // Synchronized with remove and getChildren: the buckets are plain sets, and a first
        // registration's get-then-put must not race another.
        LinkedHashSet<Atom> parent = children.get(clazz);
        if (parent == null) {
            parent = new LinkedHashSet<Atom>();
            children.put(clazz, parent);
        }
        Collections.addAll(parent, atoms);
    }

    /**
     * Removing from a class that never had registrations is a silent no-op. The empty bucket stays
     * in the map once created.
     */
    public static synchronized void remove(Class<? extends Atom> clazz, Atom... atoms) {
        LinkedHashSet<Atom> parent = children.get(clazz);
        if (parent == null) {
            return;
        }
        parent.removeAll(Arrays.asList(atoms));
    }

    /**
     * Returns an array built fresh on each call, so callers can't change the bucket through it. An
     * unknown class yields an empty array rather than null.
     */
    public static synchronized Atom[] getChildren(Class<? extends Atom> clazz) {
        LinkedHashSet<Atom> parent = children.get(clazz);
        if (parent == null) {
            return new Atom[0];
        }
        // Null entries, possibly added through the varargs, are deleted from the stored bucket
        // itself, not just skipped.
        parent.remove(null);

        List<Atom> result = new ArrayList<Atom>();
        // An atom without a filter is always included. One with a filter is included only while
        // `accept()` is true, so results can differ between calls.
        for (Atom atom : parent) {
            Filter filter = atom.filter();
            if (filter != null) {
                if (!filter.accept()) {
                    continue;
                }
            }
            result.add(atom);
        }

        return result.toArray(new Atom[0]);
    }
}
