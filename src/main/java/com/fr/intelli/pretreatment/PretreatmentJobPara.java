/*
 * Collects the settings of one pretreatment job through a fluent builder. create returns an empty
 * instance, each setter stores one value and returns the same object so calls chain, and the
 * getters read the values back. Nothing is checked or defaulted, so unset references stay null and
 * recordDay stays 0.
 */
package com.fr.intelli.pretreatment;

import com.fr.log.message.AbstractMessage;
import com.fr.stable.query.condition.QueryCondition;

public class PretreatmentJobPara {

    private QueryCondition queryCondition;
    private Class<? extends AbstractMessage> logClass;
    private PretreatmentExecuteInterval executeInterval;
    private int recordDay;
    private PretreatmentCacheValidator cacheValidator;
    /**
     * Limited to subclasses of AbsConvertAbleResult, which parse a bracketed comma list into a
     * result.
     */
    private Class<? extends AbsConvertAbleResult> resultType;

    public static PretreatmentJobPara create() {
        return new PretreatmentJobPara();
    }

    /**
     * Private, so instances come only from create.
     */
    private PretreatmentJobPara() {

    }

    public PretreatmentJobPara queryCondition(QueryCondition queryCondition) {
        this.queryCondition = queryCondition;
        return this;
    }

    public PretreatmentJobPara logClass(Class<? extends AbstractMessage> logClass) {
        this.logClass = logClass;
        return this;
    }

    public PretreatmentJobPara executeInterval(PretreatmentExecuteInterval interval) {
        this.executeInterval = interval;
        return this;
    }

    /**
     * Stored as given; zero or negative values are not rejected.
     */
    public PretreatmentJobPara recordDay(int recordDay) {
        this.recordDay = recordDay;
        return this;
    }

    public PretreatmentJobPara cacheValidator(PretreatmentCacheValidator cacheValidator) {
        this.cacheValidator = cacheValidator;
        return this;
    }

    public PretreatmentJobPara resultType(Class<? extends AbsConvertAbleResult> clazz) {
        resultType = clazz;
        return this;
    }

    public QueryCondition getQueryCondition() {
        return queryCondition;
    }

    public Class<? extends AbstractMessage> getLogClass() {
        return logClass;
    }

    public PretreatmentExecuteInterval getExecuteInterval() {
        return executeInterval;
    }

    public int getRecordDay() {
        return recordDay;
    }

    public PretreatmentCacheValidator getCacheValidator() {
        return cacheValidator;
    }

    public Class<? extends AbsConvertAbleResult> getResultType() {
        return resultType;
    }
}
