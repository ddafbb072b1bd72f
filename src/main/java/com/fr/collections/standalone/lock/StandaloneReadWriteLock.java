package com.fr.collections.standalone.lock;

import com.fr.collections.api.FineReadWriteLock;
import com.fr.collections.standalone.StandaloneObject;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Single-node read-write lock; all behaviour comes from ReentrantReadWriteLock.
 */
public class StandaloneReadWriteLock extends ReentrantReadWriteLock implements FineReadWriteLock, StandaloneObject {

    private static final long serialVersionUID = -3911467466367536290L;

}
