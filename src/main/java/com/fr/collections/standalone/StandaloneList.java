package com.fr.collections.standalone;

import com.fr.collections.api.FineList;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Single-node list, safe to use from several threads.
 */
public class StandaloneList<V> extends CopyOnWriteArrayList<V> implements FineList<V>, StandaloneObject {

    private static final long serialVersionUID = 3586212371424379447L;

}
