package com.fr.message.impl;

import com.fr.log.FineLoggerFactory;
import com.fr.message.BaseMessage;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The messages of this node waiting for the message centre; the oldest go when more than the
 * pool holds are put in.
 */
public class BaseMessagePoolImpl {

    private static final int CAPACITY = 1000;

    private static final BaseMessagePoolImpl INSTANCE = new BaseMessagePoolImpl();

    private final Queue<BaseMessage> messages = new ConcurrentLinkedQueue<BaseMessage>();

    private BaseMessagePoolImpl() {
    }

    public static BaseMessagePoolImpl getInstance() {
        return INSTANCE;
    }

    public void insertMessage(BaseMessage message) {
        messages.add(message);
        while (messages.size() > CAPACITY) {
            messages.poll();
        }
        FineLoggerFactory.getLogger().info("[Message] {}", message);
    }
}
