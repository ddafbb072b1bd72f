package com.fr.web.session;

import com.fr.measure.metric.DBMetric;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps, per thread, the measures of the database queries run for the request the thread serves.
 * At most {@value #LIMIT} are kept; older ones are dropped.
 */
public final class SessionLocalManager {

    static final int LIMIT = 1000;

    private static final ThreadLocal<List<DBMetric>> SQL_METRICS = new ThreadLocal<List<DBMetric>>() {
        @Override
        protected List<DBMetric> initialValue() {
            return new ArrayList<DBMetric>();
        }
    };

    private SessionLocalManager() {
    }

    /**
     * Keeps the measures of one query run by the current thread; null is ignored.
     */
    public static void recordSql(DBMetric metric) {
        if (metric == null) {
            return;
        }
        List<DBMetric> metrics = SQL_METRICS.get();
        metrics.add(metric);
        if (metrics.size() > LIMIT) {
            metrics.remove(0);
        }
    }

    /**
     * The measures kept for the current thread, oldest first (a copy).
     */
    public static List<DBMetric> getSqlMetric() {
        return new ArrayList<DBMetric>(SQL_METRICS.get());
    }

    /**
     * Drops what is kept for the current thread; called when its request ends.
     */
    public static void releaseSession() {
        SQL_METRICS.remove();
    }
}
