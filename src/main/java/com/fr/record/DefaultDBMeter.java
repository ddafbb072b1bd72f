/*
 * Collects SQL timing metrics per session and forwards them later. record stores each metric
 * through SessionLocalManager and logs its time, while submit turns every stored metric into a
 * TemplateSQLMessage for MetricRegistry and then empties the session store. Metrics must therefore
 * be recorded before submit to be reported.
 */
package com.fr.record;

import com.fr.intelli.record.MetricRegistry;
import com.fr.log.FineLoggerFactory;
import com.fr.log.message.TemplateSQLMessage;
import com.fr.measure.DBMeter;
import com.fr.measure.metric.DBMetric;
import com.fr.web.session.SessionLocalManager;

/**
 * DB测量者
 *
 */
public class DefaultDBMeter implements DBMeter {
    @Override
    public void record(DBMetric metric) {
        SessionLocalManager.recordSql(metric);
        FineLoggerFactory.getLogger().info("sql time: {} ms!", metric.getSqlTime());
    }

    @Override
    public void submit(String sql) {
        // One message goes out per metric recorded in the session, each with its own sql.
        for (DBMetric metric : SessionLocalManager.getSqlMetric()) {
            TemplateSQLMessage message = TemplateSQLMessage.build(metric.getSql(),
                    metric.getDsName(),
                    metric.getSqlTime(),
                    metric.getRowCount(),
                    metric.getColumnCount(),
                    metric.getConnectionId(),
                    metric.getConnectionName());
            MetricRegistry.getMetric().submit(message);
        }
        // Clearing after the loop keeps a later submit from sending the same metrics again.
        SessionLocalManager.clearSqlMetric();
    }
}
