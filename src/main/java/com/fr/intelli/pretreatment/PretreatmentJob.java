package com.fr.intelli.pretreatment;

/**
 * A job that works log records over ahead of the searches that read its results.
 */
public interface PretreatmentJob {
}
