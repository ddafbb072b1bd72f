/*
 * Exception that reports an alarm about runtime memory use, carrying a message and an error code.
 * The factory methods build the message from localized text keys. errorCode always returns the
 * same fixed code, whatever code was passed in.
 */
package com.fr.restriction;

import com.fr.intelligence.IntelligenceLocalizedException;
import com.fr.locale.InterProviderFactory;
import com.fr.stable.StringUtils;

/**
 * Description: 对运行时最大内存占比过大的提示
 */
public class MemoryAlarmException extends IntelligenceLocalizedException {

    public MemoryAlarmException(String errMsg) {
        this(errMsg, "");
    }

    public MemoryAlarmException(String errMsg, String errCode) {
        super(errMsg, errCode);
    }

    /**
     * An empty errMsg uses the localized text for emptyKey as the message and emptyKey as the
     * code. Otherwise errMsg is both the message and the code.
     */
    public static MemoryAlarmException createIfEmpty(String errMsg, String emptyKey) {
        return StringUtils.isEmpty(errMsg) ? new MemoryAlarmException(InterProviderFactory.getProvider().getLocText(emptyKey), emptyKey) : new MemoryAlarmException(errMsg, errMsg);
    }

    public static MemoryAlarmException create(String key, String... params) {
        return new MemoryAlarmException(InterProviderFactory.getProvider().getLocText(key, params), "");
    }

    public String errorCode() {
        return "11300017";
    }
}
