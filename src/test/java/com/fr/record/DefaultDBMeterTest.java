package com.fr.record;

import com.fr.intelli.record.MemoryMetric;
import com.fr.intelli.record.MetricRegistry;
import com.fr.log.message.TemplateSQLMessage;
import com.fr.measure.metric.DBMetric;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class DefaultDBMeterTest {

    @Test
    public void submitsEachQueryWithItsOwnSqlOnce() {
        DefaultDBMeter meter = new DefaultDBMeter();
        meter.record(metric("select 1"));
        meter.record(metric("select 2"));
        MemoryMetric registry = (MemoryMetric) MetricRegistry.getMetric();
        int before = registry.getRecords().size();

        meter.submit("detail-id");
        meter.submit("detail-id");

        List<String> sqls = new ArrayList<String>();
        for (Object record : registry.getRecords().subList(before, registry.getRecords().size())) {
            sqls.add(((TemplateSQLMessage) record).getSql());
        }
        assertEquals(java.util.Arrays.asList("select 1", "select 2"), sqls);
    }

    private static DBMetric metric(final String sql) {
        return (DBMetric) Proxy.newProxyInstance(DBMetric.class.getClassLoader(), new Class<?>[]{DBMetric.class},
                (proxy, method, args) -> {
                    if ("getSql".equals(method.getName())) {
                        return sql;
                    }
                    Class<?> type = method.getReturnType();
                    return type == long.class ? (Object) 0L : type == boolean.class ? (Object) false : null;
                });
    }
}
