/*
 * Tags errors by subsystem, each with a distinct int level. convert maps a stored level back to
 * its constant.
 */
package com.fr.stable.lifecycle;

public enum ErrorType {
    /**
     * 默认
     */
    DEFAULT(100),
    /**
     * 工具
     */
    TOOLS(1),
    /**
     * DB
     */
    FINEDB(2),
    /**
     * StateService
     */
    STATE_SERVICE(3),
    /**
     * Storage
     */
    FILE_SERVICE(4),
    /**
     * WebSocket
     */
    WEBSOCKET(5),
    /**
     * 实体异常
     */
    ENTITY(6);

    public final int level;

    ErrorType(int level){
        this.level = level;
    }

    /**
     * Linear search over values(), so convert(3) gives STATE_SERVICE, while convert(7) finds no
     * match and falls back to DEFAULT.
     */
    public static ErrorType convert(int level) {
        for (ErrorType errorType : values()) {
            if (errorType.level == level) {
                return errorType;
            }
        }
        return DEFAULT;
    }
}
