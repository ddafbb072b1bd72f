package com.fr.record.analyzer.configuration.locate;

/**
 * Holds the single store, created when Holder is first initialized.
 */
class Holder {
    private static ClassFileLocatorStore store = new ClassFileLocatorStore();
}
