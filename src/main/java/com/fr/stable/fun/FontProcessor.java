package com.fr.stable.fun;

import java.awt.Font;

/**
 * A plugin, registered under {@link #MARK_STRING}, that replaces the font cell text is drawn with.
 */
public interface FontProcessor {

    String MARK_STRING = "FontProcessor";

    Font readExtraFont(Font font);
}
