package com.fr.report.fun;

import com.fr.base.Style;

import java.awt.Font;

/**
 * Breaks vertical text into its columns; a plugin may register one under {@link #MARK_STRING}.
 */
public interface VerticalTextProcessor {

    String MARK_STRING = "VerticalText";

    /**
     * The columns of a text written top to bottom in a cell of the given size in pixels, each
     * column the characters of one line.
     */
    String[] process(String text, Style style, Font font, double height, double width, int resolution);
}
