/*
 * Declares the text-layout operations for a renderer: wrapping a string to a width as a list of
 * lines or a line count, height queries for wrapped text and HTML, and drawing plain, distributed,
 * rotated and HTML text. Only getFontHeight has a body, so implementations supply every other
 * method.
 */
package com.fr.stable.fun;

import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.unit.UNIT;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface AutoChangeLineAndDrawProcess extends Immutable {
    int CURRENT_LEVEL = 1;
    String MARK_STRING = "AutoChangeLineAndDrawProcess";

    List<String> autoChangeLine(String text, ObjectHolder holder, UNIT width);

    int getAutoChangeLineCount(String text, ObjectHolder holder, UNIT width);

    void drawNormalString(Graphics g, String text, double x, double y);

    void drawDistributedString(Graphics g, String text, double x, double y, int width);

    UNIT getLinedTextHeight(int lineCount, ObjectHolder holder);

    void drawRotationText(Graphics2D g2d, String text, ObjectHolder holder, Font font, int width, int height, int horizontal, int resolution);

    UNIT getHtmlHeight(String html, UNIT width, ObjectHolder holder);

    void drawHtmlContext(Graphics2D g2d, String html, ObjectHolder holder, int value1, int value2, int value3);

    float getExcelAdjustHeight();

    /**
     * Uses the AWT default toolkit's FontMetrics for the font, whose int line height (ascent plus
     * descent plus leading) is widened to float.
     */
    default float getFontHeight(@NotNull Font font) {
        return Toolkit.getDefaultToolkit().getFontMetrics(font).getHeight();
    }
}
