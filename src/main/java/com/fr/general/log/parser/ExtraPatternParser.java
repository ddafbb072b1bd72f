package com.fr.general.log.parser;

import org.apache.log4j.helpers.FormattingInfo;
import org.apache.log4j.helpers.PatternConverter;

/**
 * A conversion character that log patterns may use beside log4j's own.
 */
public interface ExtraPatternParser {

    char getConversionChar();

    PatternConverter createConverter(FormattingInfo formattingInfo);
}
