package com.fr.message.impl;

import com.fr.log.FineLoggerFactory;
import com.fr.message.BaseMessage;

/**
 * Where the notices to the administrators go. This server has no message centre of its own, so
 * they are written to the log.
 */
public class BaseMessagePoolImpl {

    private static final BaseMessagePoolImpl INSTANCE = new BaseMessagePoolImpl();

    private BaseMessagePoolImpl() {
    }

    public static BaseMessagePoolImpl getInstance() {
        return INSTANCE;
    }

    public void insertMessage(BaseMessage message) {
        FineLoggerFactory.getLogger().info("Message to the administrators: {}", message);
    }
}
