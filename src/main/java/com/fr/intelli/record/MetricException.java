/*
 * Exception for metric failures, whose errorCode returns one fixed code.
 */
package com.fr.intelli.record;

import com.fr.intelligence.IntelligenceException;

public class MetricException extends IntelligenceException {
    @Override
    public String errorCode() {
        return "99999999999";
    }
}
