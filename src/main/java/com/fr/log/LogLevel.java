package com.fr.log;

/**
 * Levels a caller can choose to log a message at.
 */
public enum LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR
}
