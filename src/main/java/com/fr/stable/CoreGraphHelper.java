package com.fr.stable;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

/**
 * Basic image helpers that need no graphics device.
 */
public class CoreGraphHelper {

    private static final long WAIT_TIMEOUT_MILLIS = 10000L;

    private CoreGraphHelper() {
    }

    /**
     * A new image of the BufferedImage type (TYPE_INT_RGB, TYPE_INT_ARGB...). Sizes below 1 are
     * raised to 1, since BufferedImage rejects them.
     */
    public static BufferedImage createBufferedImage(int width, int height, int imageType) {
        return new BufferedImage(Math.max(width, 1), Math.max(height, 1), imageType);
    }

    /**
     * Blocks until a toolkit image has been fully loaded, failed, or 10 seconds have passed, so
     * its size and pixels can be read. BufferedImages return at once.
     */
    public static void waitForImage(Image image) {
        if (image == null || image instanceof BufferedImage) {
            return;
        }
        final Object lock = new Object();
        final boolean[] done = new boolean[1];
        ImageObserver observer = new ImageObserver() {
            @Override
            public boolean imageUpdate(Image img, int flags, int x, int y, int width, int height) {
                if ((flags & (ALLBITS | FRAMEBITS | ERROR | ABORT)) != 0) {
                    synchronized (lock) {
                        done[0] = true;
                        lock.notifyAll();
                    }
                    return false;
                }
                return true;
            }
        };
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        if (toolkit.prepareImage(image, -1, -1, observer)) {
            return;
        }
        long deadline = System.currentTimeMillis() + WAIT_TIMEOUT_MILLIS;
        synchronized (lock) {
            while (!done[0] && (toolkit.checkImage(image, -1, -1, null)
                    & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS | ImageObserver.ERROR | ImageObserver.ABORT)) == 0) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return;
                }
                try {
                    lock.wait(Math.min(left, 100L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
