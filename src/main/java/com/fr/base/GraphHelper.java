package com.fr.base;

import com.fr.stable.GraphDrawHelper;
import com.fr.stable.fun.AutoChangeLineAndDrawProcess;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * Drawing of the report model: strings of cells (plain, spread over a width, rotated) and
 * images laid out in an area.
 * <p>
 * Image layouts: 0 tiled from the top-left corner, 1 centred, 2 extended to fill the area, 3 at
 * its own size placed by the alignments, 4 scaled to fit the area keeping its ratio, centred.
 * Horizontal alignments: 2 left, 0 centre, 4 right; vertical: 1 top, 0 centre, 3 bottom (-1 is
 * left or top).
 */
public class GraphHelper {

    public static final int LAYOUT_TILED = 0;
    public static final int LAYOUT_CENTER = 1;
    public static final int LAYOUT_EXTEND = 2;
    public static final int LAYOUT_DEFAULT = 3;
    public static final int LAYOUT_ADJUST = 4;

    private GraphHelper() {
    }

    public static FontMetrics getFontMetrics(Font font) {
        return GraphDrawHelper.getFontMetrics(font);
    }

    /**
     * Draws a string with its baseline at y, through the plugin's drawing when one is registered.
     */
    public static void drawString(Graphics g, String text, double x, double y) {
        AutoChangeLineAndDrawProcess process = AutoChangeLineAndDrawManager.getProcess();
        if (process != null) {
            process.drawNormalString(g, text, x, y);
            return;
        }
        GraphDrawHelper.drawString(g, text, x, y);
    }

    /**
     * Draws a line spread over the width (distributed alignment).
     */
    public static void drawString2(Graphics g, String text, double x, double y, int width) {
        AutoChangeLineAndDrawProcess process = AutoChangeLineAndDrawManager.getProcess();
        if (process != null) {
            process.drawDistributedString(g, text, x, y, width);
            return;
        }
        GraphDrawHelper.drawString4DistributeAlign(g, text, x, y, width, 1);
    }

    /**
     * Draws a string turned by an angle in degrees (clockwise on the screen for a positive angle)
     * around the centre of its box, which is put at (x, y).
     */
    public static void drawRotatedString(Graphics g, String text, double x, double y, double angle) {
        Graphics2D g2d = (Graphics2D) g;
        AffineTransform old = g2d.getTransform();
        FontMetrics fm = g2d.getFontMetrics();
        g2d.translate(x, y);
        g2d.rotate(Math.toRadians(angle));
        g2d.drawString(text, (float) (-fm.stringWidth(text) / 2.0),
                (float) (fm.getAscent() - fm.getHeight() / 2.0));
        g2d.setTransform(old);
    }

    /**
     * The size of the box holding a string turned by an angle in degrees.
     */
    public static Dimension2D stringDimensionWithRotation(String text, Font font, double angle, FontRenderContext frc) {
        Rectangle2D bounds = font.getStringBounds(text, frc);
        double radians = Math.toRadians(angle);
        double cos = Math.abs(Math.cos(radians));
        double sin = Math.abs(Math.sin(radians));
        Dimension dim = new Dimension();
        dim.setSize(bounds.getWidth() * cos + bounds.getHeight() * sin,
                bounds.getWidth() * sin + bounds.getHeight() * cos);
        return dim;
    }

    /**
     * Paints an image into the area (0, 0, width, height) by its layout.
     *
     * @param imageWidth     the width to draw the image at, -1 for its own
     * @param imageHeight    the height to draw the image at, -1 for its own
     * @param notSupportARGB whether the target shows no transparency: transparent pixels are then
     *                       painted white
     */
    public static void paintImage(Graphics g, int width, int height, Image image, int layout,
                                  int horizontal, int vertical, int imageWidth, int imageHeight, boolean notSupportARGB) {
        paintImageMoved(g, width, height, image, layout, horizontal, vertical, imageWidth, imageHeight, 0, 0, notSupportARGB);
    }

    /**
     * Paints an image as {@link #paintImage}, the area being scrolled by (dx, dy): what is drawn
     * moves up and left by that much.
     */
    public static void paintImageMoved(Graphics g, int width, int height, Image image, int layout,
                                       int horizontal, int vertical, int imageWidth, int imageHeight,
                                       int dx, int dy, boolean notSupportARGB) {
        if (image == null || width <= 0 || height <= 0) {
            return;
        }
        int iw = imageWidth < 0 ? image.getWidth(null) : imageWidth;
        int ih = imageHeight < 0 ? image.getHeight(null) : imageHeight;
        if (iw <= 0 || ih <= 0) {
            return;
        }
        Color bg = notSupportARGB ? Color.WHITE : null;
        switch (layout) {
            case LAYOUT_TILED:
                for (int x = -(dx % iw); x < width; x += iw) {
                    for (int y = -(dy % ih); y < height; y += ih) {
                        g.drawImage(image, x, y, iw, ih, bg, null);
                    }
                }
                break;
            case LAYOUT_CENTER:
                g.drawImage(image, (width - iw) / 2 - dx, (height - ih) / 2 - dy, iw, ih, bg, null);
                break;
            case LAYOUT_EXTEND:
                g.drawImage(image, -dx, -dy, width, height, bg, null);
                break;
            case LAYOUT_ADJUST:
                double scale = Math.min(width / (double) iw, height / (double) ih);
                int sw = (int) (iw * scale);
                int sh = (int) (ih * scale);
                g.drawImage(image, (width - sw) / 2 - dx, (height - sh) / 2 - dy, sw, sh, bg, null);
                break;
            default:
                int x = horizontal == 4 ? width - iw : horizontal == 0 ? (width - iw) / 2 : 0;
                int y = vertical == 3 ? height - ih : vertical == 0 ? (height - ih) / 2 : 0;
                g.drawImage(image, x - dx, y - dy, iw, ih, bg, null);
                break;
        }
    }
}
