/*
 * Backs FineBoundedBlockingQueue with a JDK LinkedBlockingQueue whose capacity is fixed at
 * construction, so puts block once boundSize elements are queued.
 */
package com.fr.collections.standalone;

import com.fr.collections.api.FineBoundedBlockingQueue;

import java.util.concurrent.LinkedBlockingQueue;

public class StandaloneBoundedBlockingQueue<V> extends LinkedBlockingQueue<V> implements FineBoundedBlockingQueue<V>, StandaloneObject {

    public StandaloneBoundedBlockingQueue(int boundSize) {
        super(boundSize);
    }

}
