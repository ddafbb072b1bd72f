package com.fr.stable.db.cache;

import org.hibernate.cache.spi.RegionFactory;

/**
 * A Hibernate cache region factory whose memory can be reclaimed on demand.
 */
public interface RegionFactoryProvider extends RegionFactory {

    /**
     * Drops expired entries and frees the memory they held.
     */
    void recycleMemory();
}
