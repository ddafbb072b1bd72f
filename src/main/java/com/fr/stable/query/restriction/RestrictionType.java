package com.fr.stable.query.restriction;

/**
 * The kinds of restriction.
 */
public enum RestrictionType {
    EQ, NEQ, GT, GTE, LT, LTE, IN, NIN, INQ, NINQ, LIKE, STARTWITH, ENDWITH, AND, OR, NOT
}
