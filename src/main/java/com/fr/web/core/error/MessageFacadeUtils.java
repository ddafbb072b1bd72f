package com.fr.web.core.error;

import com.fr.intelligence.IntelligenceException;
import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.stable.StringUtils;

/**
 * Turns an error into what the error page shows of it.
 */
public class MessageFacadeUtils {

    private MessageFacadeUtils() {
    }

    /**
     * The message with the code of the first error in the chain that has one.
     */
    public static MessageFacade parse(String message, Throwable e) {
        String code = StringUtils.EMPTY;
        for (Throwable t = e; t != null && StringUtils.isEmpty(code); t = t.getCause() == t ? null : t.getCause()) {
            if (t instanceof IntelligenceRuntimeException) {
                code = ((IntelligenceRuntimeException) t).errorCode();
            } else if (t instanceof IntelligenceException) {
                code = ((IntelligenceException) t).errorCode();
            }
        }
        return new MessageFacade(message, code == null ? StringUtils.EMPTY : code);
    }
}
