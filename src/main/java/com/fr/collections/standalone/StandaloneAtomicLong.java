package com.fr.collections.standalone;

import com.fr.collections.api.FineAtomicLong;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Single-node atomic long; all behaviour comes from AtomicLong.
 */
public class StandaloneAtomicLong extends AtomicLong implements FineAtomicLong, StandaloneObject {

    private static final long serialVersionUID = -2479164263487117215L;

}
