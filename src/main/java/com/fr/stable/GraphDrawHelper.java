package com.fr.stable;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Font measuring and string drawing that need no screen: the metrics come from an image graphics.
 */
public class GraphDrawHelper {

    private static final Graphics2D MEASURE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

    private GraphDrawHelper() {
    }

    /**
     * The metrics of a font, as drawn into an image.
     */
    public static FontMetrics getFontMetrics(Font font) {
        synchronized (MEASURE) {
            return MEASURE.getFontMetrics(font);
        }
    }

    /**
     * Draws a line spread over a width: the characters start at x and the room the text leaves is
     * shared out evenly between them, so the last character ends at x + width. The character widths
     * are those of the graphics' font times percentage (the scale the text is drawn at). A single
     * character, or a text wider than the width, is drawn as it is.
     */
    public static void drawString4DistributeAlign(Graphics g, String text, double x, double y, int width, float percentage) {
        if (text == null || text.length() == 0) {
            return;
        }
        FontMetrics fm = g.getFontMetrics();
        double textWidth = fm.stringWidth(text) * percentage;
        if (text.length() == 1 || textWidth >= width) {
            drawString(g, text, x, y);
            return;
        }
        double gap = (width - textWidth) / (text.length() - 1);
        double charX = x;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            drawString(g, String.valueOf(c), charX, y);
            charX += fm.charWidth(c) * percentage + gap;
        }
    }

    /**
     * Draws a string with its baseline at y.
     */
    public static void drawString(Graphics g, String text, double x, double y) {
        if (g instanceof Graphics2D) {
            ((Graphics2D) g).drawString(text, (float) x, (float) y);
        } else {
            g.drawString(text, (int) x, (int) y);
        }
    }
}
