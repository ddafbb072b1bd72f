/*
 * Satisfies FineAtomicInteger inside one process by inheriting the JDK AtomicInteger's counter
 * operations, adding no state of its own.
 */
package com.fr.collections.standalone;

import com.fr.collections.api.FineAtomicInteger;

import java.util.concurrent.atomic.AtomicInteger;

public class StandaloneAtomicInteger extends AtomicInteger implements FineAtomicInteger, StandaloneObject {

    private static final long serialVersionUID = 4065484088758423214L;

}
