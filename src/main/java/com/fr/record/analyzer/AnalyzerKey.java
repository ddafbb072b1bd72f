package com.fr.record.analyzer;

import com.fr.module.BaseStableKey;

/**
 * Key of the analyzer configurations that activators add for the analyzer to install.
 */
public final class AnalyzerKey extends BaseStableKey<AnalyzerConfiguration> {

    public static final AnalyzerKey KEY = new AnalyzerKey();

    private AnalyzerKey() {
    }
}
