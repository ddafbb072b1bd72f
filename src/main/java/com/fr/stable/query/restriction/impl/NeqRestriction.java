package com.fr.stable.query.restriction.impl;

import com.fr.stable.query.restriction.RestrictionType;

/**
 * The NEQ restriction; with ignoreCase, strings are compared in lower case.
 */
public class NeqRestriction extends CommonRestriction {

    private final boolean ignoreCase;

    public NeqRestriction(String columnName, Object columnValue, boolean ignoreCase) {
        super(RestrictionType.NEQ, columnName, columnValue);
        this.ignoreCase = ignoreCase;
    }

    public boolean isIgnoreCase() {
        return ignoreCase;
    }
}
