package com.fr.stable;

import com.fr.log.FineLoggerFactory;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Image encoding helpers.
 */
public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Encodes the image in the format ("png", "jpg", "gif"...) to the stream, which stays open.
     * An image that is not a BufferedImage is drawn into one first; JPEG gets one without alpha,
     * which it cannot store. Failures, and a format with no writer, are logged.
     */
    public static void writeImage(Image image, String format, OutputStream out) {
        if (image == null || out == null) {
            return;
        }
        String name = format == null ? "png" : format.toLowerCase(Locale.ENGLISH);
        boolean noAlpha = "jpg".equals(name) || "jpeg".equals(name) || "bmp".equals(name);
        try {
            if (!ImageIO.write(toBufferedImage(image, noAlpha), name, out)) {
                FineLoggerFactory.getLogger().error("No image writer for format {}", name);
            }
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private static BufferedImage toBufferedImage(Image image, boolean noAlpha) {
        int type = noAlpha ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
        if (image instanceof BufferedImage && (!noAlpha || !((BufferedImage) image).getColorModel().hasAlpha())) {
            return (BufferedImage) image;
        }
        CoreGraphHelper.waitForImage(image);
        BufferedImage result = CoreGraphHelper.createBufferedImage(image.getWidth(null), image.getHeight(null), type);
        Graphics2D g = result.createGraphics();
        try {
            if (noAlpha) {
                // Transparent parts turn white rather than black.
                g.setColor(java.awt.Color.WHITE);
                g.fillRect(0, 0, result.getWidth(), result.getHeight());
            }
            g.drawImage(image, 0, 0, null);
        } finally {
            g.dispose();
        }
        return result;
    }
}
