package com.fr.collections.standalone;

import com.fr.collections.api.FineQueue;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Single-node unbounded queue, safe to use from several threads.
 */
public class StandaloneQueue<V> extends ConcurrentLinkedQueue<V> implements FineQueue<V>, StandaloneObject {

    private static final long serialVersionUID = -4873281578263627870L;

}
