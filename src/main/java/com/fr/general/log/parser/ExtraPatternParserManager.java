package com.fr.general.log.parser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The extra conversion characters of the log patterns, by character.
 */
public class ExtraPatternParserManager {

    private static final Map<Character, ExtraPatternParser> PARSERS = new ConcurrentHashMap<Character, ExtraPatternParser>();

    private ExtraPatternParserManager() {
    }

    /**
     * Registers each parser under its character, in place of the one registered there before.
     */
    public static void registerAll(List<ExtraPatternParser> parsers) {
        for (ExtraPatternParser parser : parsers) {
            PARSERS.put(parser.getConversionChar(), parser);
        }
    }
}
