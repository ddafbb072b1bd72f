package com.fr.plugin.solution.closeable;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A set of objects that plugins contribute, held in a new instance of the given set class.
 */
public class CloseableContainedSet<E> extends AbstractSet<E> {

    private final Set<E> content;

    /**
     * @param setClass a set class with a public no-argument constructor
     */
    @SuppressWarnings("unchecked")
    public CloseableContainedSet(Class<? extends Set> setClass) {
        try {
            this.content = setClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("Cannot create a set of " + setClass.getName(), e);
        }
    }

    @Override
    public boolean add(E e) {
        return content.add(e);
    }

    @Override
    public boolean remove(Object o) {
        return content.remove(o);
    }

    @Override
    public boolean contains(Object o) {
        return content.contains(o);
    }

    @Override
    public Iterator<E> iterator() {
        return content.iterator();
    }

    @Override
    public int size() {
        return content.size();
    }
}
