/*
 * Holds a static registry of pretreatment jobs and one replaceable result provider. Callers
 * register jobs, take a copy of them to execute, and query results by job key through the most
 * recently registered provider, which starts as the default that returns empty lists.
 */
package com.fr.intelli.pretreatment;

import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 注册预处理任务，查询结果等
 */
public class LogSearchPretreatmentFactory {

    /**
     * A HashSet, so registering a job equal to one already present changes nothing; it is not
     * synchronized.
     */
    private final static Set<PretreatmentJob> PRETREATMENT_JOBS = new HashSet<PretreatmentJob>();

    private static PretreatmentJobResultProvider provider = PretreatmentJobResultProvider.DEFAULT;

    public static void registerPretreatmentJob(PretreatmentJob job) {
        PRETREATMENT_JOBS.add(job);
    }

    public static List<PretreatmentJob> getPretreatmentJobForExecute() {
        // A fresh copy, so callers can change the list without touching the registry.
        List<PretreatmentJob> list = new ArrayList<PretreatmentJob>();
        list.addAll(PRETREATMENT_JOBS);
        return list;
    }

    public static void unRegisterJob(PretreatmentJob job) {
        PRETREATMENT_JOBS.remove(job);
    }

    public static void registerResultProvider(PretreatmentJobResultProvider _provider) {
        // Affects all later lookups; a null provider makes getResultByJobKey throw
        // NullPointerException.
        provider = _provider;
    }

    public static DataList<?> getResultByJobKey(PretreatmentJobKey key, QueryCondition condition) {
        return provider.getResultByJobKey(key, condition);
    }
}
