package com.fr.restriction;

import com.fr.restriction.dimension.Dimension;

/**
 * Keeps a measure (rows read, for example) within a restriction.
 */
public interface RestrictionDealer {

    /**
     * @return the measure, starting at the metric
     */
    Dimension create(int metric);

    /**
     * Throws when the measure passed the restriction.
     */
    void check(Dimension dimension);
}
