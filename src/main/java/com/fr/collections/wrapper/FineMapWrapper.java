package com.fr.collections.wrapper;

import com.fr.collections.api.FineMap;

/**
 * Wraps a FineMap and passes every call to the held map t.
 */
public class FineMapWrapper<K, V> extends AbstractDelegatingMapWrapper<K, V, FineMap<K, V>> implements FineMap<K, V> {

    public FineMapWrapper(FineMap<K, V> fineMap) {
        super(fineMap, FineMap.class);
    }
}
