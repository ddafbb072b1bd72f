package com.fr.measure;

import com.fr.measure.metric.DBMetric;

/**
 * Holds the database meter in use. Until one is registered, and after remove, a meter that
 * measures nothing is handed out.
 */
public final class DBMeterFactory {

    private static final DBMeter EMPTY = new DBMeter() {
        @Override
        public void record(DBMetric metric) {
        }

        @Override
        public void submit(String sql) {
        }
    };

    private static volatile DBMeter meter = EMPTY;

    private DBMeterFactory() {
    }

    /**
     * Makes the meter the one in use; null restores the one that measures nothing.
     */
    public static void register(DBMeter dbMeter) {
        meter = dbMeter == null ? EMPTY : dbMeter;
    }

    public static void remove() {
        meter = EMPTY;
    }

    /**
     * The meter in use; never null.
     */
    public static DBMeter getMeter() {
        return meter;
    }
}
