package com.fr.web.session;

import com.fr.measure.metric.DBMetric;
import com.fr.stable.web.SessionProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps, per thread, the session of the request the thread serves and the measures of the
 * database queries run for it. At most {@value #LIMIT} measures are kept; older ones are dropped.
 */
public final class SessionLocalManager {

    static final int LIMIT = 1000;

    private static final ThreadLocal<List<DBMetric>> SQL_METRICS = new ThreadLocal<List<DBMetric>>() {
        @Override
        protected List<DBMetric> initialValue() {
            return new ArrayList<DBMetric>();
        }
    };

    private static final ThreadLocal<SessionProvider> SESSION = new ThreadLocal<SessionProvider>();

    private SessionLocalManager() {
    }

    /**
     * The session the current thread serves, or null.
     */
    public static SessionProvider getSession() {
        return SESSION.get();
    }

    public static void setSession(SessionProvider session) {
        SESSION.set(session);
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
     * The time of the queries kept for the current thread, in ms.
     */
    public static long getSqlTime() {
        long time = 0;
        for (DBMetric metric : SQL_METRICS.get()) {
            time += metric.getSqlTime();
        }
        return time;
    }

    /**
     * The SQL of the queries kept for the current thread, one a line.
     */
    public static String getSql() {
        StringBuilder sql = new StringBuilder();
        for (DBMetric metric : SQL_METRICS.get()) {
            if (sql.length() > 0) {
                sql.append('\n');
            }
            sql.append(metric.getSql());
        }
        return sql.toString();
    }

    /**
     * Drops the measures kept for the current thread once they were handed on.
     */
    public static void clearSqlMetric() {
        SQL_METRICS.remove();
    }

    /**
     * Drops what is kept for the current thread; called when its request ends.
     */
    public static void releaseSession() {
        SQL_METRICS.remove();
        SESSION.remove();
    }
}
