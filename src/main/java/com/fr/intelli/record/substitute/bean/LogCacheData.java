package com.fr.intelli.record.substitute.bean;

import com.fr.stable.StringUtils;

/**
 * Log records of one type waiting in the log cache: JSON text, an object or an array of them.
 */
public class LogCacheData {

    private final String data;
    private final String type;

    public LogCacheData(String data, String type) {
        this.data = data;
        this.type = type;
    }

    /**
     * Whether the data can be stored: both the data and its type are given.
     */
    public boolean valiate() {
        return StringUtils.isNotEmpty(data) && StringUtils.isNotEmpty(type);
    }

    public String getData() {
        return data;
    }

    public String getType() {
        return type;
    }
}
