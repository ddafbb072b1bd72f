package com.fr.event;

/**
 * Parameter type of events fired without a parameter; no instance exists, listeners get null.
 */
public final class Null {

    private Null() {
    }
}
