package com.fr.intelli.pretreatment;

/**
 * Names the results of one pretreatment job.
 */
public interface PretreatmentJobKey {

    String getKey();
}
