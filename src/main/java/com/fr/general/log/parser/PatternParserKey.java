package com.fr.general.log.parser;

import com.fr.module.BaseStableKey;

/**
 * Key of the extra conversion characters that activators add for the log patterns.
 */
public final class PatternParserKey extends BaseStableKey<ExtraPatternParser> {

    public static final PatternParserKey KEY = new PatternParserKey();

    private PatternParserKey() {
    }
}
