package com.fr.performance;

import com.fr.log.FineLoggerFactory;
import com.fr.restriction.MemoryAlarmException;

import java.awt.image.BufferedImage;

/**
 * What calculations cost: the memory that the rows they read are estimated to take, and the time
 * of the formula functions that query databases.
 */
public class PerformanceManager {

    private static final RuntimeMonitor RUNTIME_MONITOR = new RuntimeMonitor();
    private static final Recorder RECORDER = new Recorder();
    private static final MemoryEstimation MEMORY_ESTIMATION = new MemoryEstimation();

    private PerformanceManager() {
    }

    public static RuntimeMonitor getRuntimeMonitor() {
        return RUNTIME_MONITOR;
    }

    public static Recorder getRecorder() {
        return RECORDER;
    }

    public static MemoryEstimation getMemoryEstimation() {
        return MEMORY_ESTIMATION;
    }

    /**
     * Estimates the memory that values take.
     */
    public static class MemoryEstimation {

        /**
         * The bytes of an image's pixels: width * height * the bytes of one pixel.
         */
        public long estimateImageMemory(BufferedImage image) {
            int bitsPerPixel = image.getColorModel().getPixelSize();
            return (long) image.getWidth() * image.getHeight() * ((bitsPerPixel + 7) / 8);
        }
    }

    /**
     * Drops what the current thread keeps: its memory estimate.
     */
    public static void clearThreadLocal() {
        RUNTIME_MONITOR.clear();
    }

    /**
     * Adds up the memory estimated for the calculation on each thread, against a limit.
     */
    public static class RuntimeMonitor {

        private final ThreadLocal<long[]> used = ThreadLocal.withInitial(() -> new long[1]);
        private volatile long limit;

        /**
         * @param bytes the most a calculation may take; 0 or less for no limit
         */
        public void setLimit(long bytes) {
            this.limit = bytes;
        }

        /**
         * Adds to this thread's estimate.
         *
         * @throws MemoryAlarmException when the estimate passed the limit
         */
        public void addMemoryAndCheck(long bytes) {
            long[] total = used.get();
            total[0] += bytes;
            long max = limit;
            if (max > 0 && total[0] > max) {
                total[0] = 0;
                throw new MemoryAlarmException("The calculation takes more than " + max + " bytes", "Fine-Core_Memory_Alarm");
            }
        }

        /**
         * Starts this thread's estimate again.
         */
        public void clear() {
            used.remove();
        }
    }

    /**
     * Records the time of formula functions.
     */
    public static class Recorder {

        /**
         * @param cell  the cell whose formula called SQL
         * @param nanos the time it took
         */
        public void recordSQLFun(String cell, long nanos) {
            FineLoggerFactory.getLogger().debug("SQL function in " + cell + " took " + nanos / 1000000 + " ms");
        }

        /**
         * @param cell    the cell whose formula called TOIMAGE
         * @param bytes   the memory the image is estimated to take
         * @param isCache whether the image came from the cache
         */
        public void recordToImageFun(String cell, long bytes, boolean isCache) {
            FineLoggerFactory.getLogger().debug("TOIMAGE in " + cell + " read an image of " + bytes + " bytes"
                    + (isCache ? " from the cache" : ""));
        }
    }
}
