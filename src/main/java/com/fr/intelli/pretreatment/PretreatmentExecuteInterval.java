package com.fr.intelli.pretreatment;

/**
 * How often a pretreatment job runs.
 */
public interface PretreatmentExecuteInterval {
}
