package com.fr.intelli.pretreatment;

/**
 * Tells whether the cached results of a pretreatment job still hold.
 */
public interface PretreatmentCacheValidator {
}
