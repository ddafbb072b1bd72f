package com.fr.measure;

import com.fr.measure.metric.DBMetric;

/**
 * Measures the database queries the program runs.
 */
public interface DBMeter {

    /**
     * Keeps the measures of one query.
     */
    void record(DBMetric metric);

    /**
     * Sends the measures kept so far as records of the given SQL.
     */
    void submit(String sql);
}
