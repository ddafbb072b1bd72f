package com.fr.intelli.record.substitute.components;

import com.fr.intelli.record.substitute.bean.LogCacheData;

import java.util.List;
import java.util.Set;

/**
 * Keeps log records until they can be written to their store.
 */
public interface LogCacheStore {

    void storeData(LogCacheData data) throws Exception;

    /**
     * The kept records, one list per type.
     */
    Set<List<LogCacheData>> readDatas() throws Exception;

    /**
     * Drops every kept record.
     */
    void destory();
}
