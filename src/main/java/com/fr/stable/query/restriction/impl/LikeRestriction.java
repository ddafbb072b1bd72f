package com.fr.stable.query.restriction.impl;

import com.fr.stable.query.restriction.RestrictionType;

/**
 * The LIKE restriction; with ignoreCase, strings are compared in lower case.
 */
public class LikeRestriction extends CommonRestriction {

    private final boolean ignoreCase;

    public LikeRestriction(String columnName, Object columnValue, boolean ignoreCase) {
        super(RestrictionType.LIKE, columnName, columnValue);
        this.ignoreCase = ignoreCase;
    }

    public boolean isIgnoreCase() {
        return ignoreCase;
    }
}
