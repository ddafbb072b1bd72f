package com.fr.stable.db.cache;

/**
 * Supplies the second-level cache of a database.
 */
public interface DBCacheRegionProvider {

    /**
     * A new region factory that loads cached classes through the given loader.
     */
    RegionFactoryProvider getRegionFactory(ClassLoader classLoader);
}
