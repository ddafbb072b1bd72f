package com.fr.data.impl.restriction;

/**
 * The restrictions on reading data sets.
 */
public enum DSRestrictionScene {

    /**
     * The number of rows read from a query.
     */
    ROW_COUNT
}
