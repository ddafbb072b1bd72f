package com.fr.collections.wrapper;

import com.fr.collections.api.FineSet;

/**
 * Wraps a FineSet and passes every call to the held set t.
 */
public class FineSetWrapper<V> extends AbstractDelegatingCollectionWrapper<V, FineSet<V>> implements FineSet<V> {

    public FineSetWrapper(FineSet<V> fineSet) {
        super(fineSet, FineSet.class);
    }
}
