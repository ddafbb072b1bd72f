package com.fr.stable.query.restriction.impl;

import com.fr.stable.query.restriction.RestrictionType;

/**
 * The EQ restriction; with ignoreCase, strings are compared in lower case.
 */
public class EqRestriction extends CommonRestriction {

    private final boolean ignoreCase;

    public EqRestriction(String columnName, Object columnValue, boolean ignoreCase) {
        super(RestrictionType.EQ, columnName, columnValue);
        this.ignoreCase = ignoreCase;
    }

    public boolean isIgnoreCase() {
        return ignoreCase;
    }
}
