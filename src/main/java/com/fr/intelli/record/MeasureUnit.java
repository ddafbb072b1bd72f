/*
 * Estimates the memory of count similar objects, either from a fixed size per item or by deeply
 * measuring sample objects and scaling their average.
 */
package com.fr.intelli.record;

import com.fr.intelli.metrics.memory.MemoryMeter;

public class MeasureUnit {
    
    public static MeasureUnit build(long count, Object[] sample) {
        return new MeasureUnit(count, sample);
    }

    public static MeasureUnit build(long count, long unit) {
        return new MeasureUnit(count, unit);
    }

    private long count;
    private Object[] sample;
    private long unit;

    private MeasureUnit(long count, Object[] sample) {
        this.count = count;
        this.sample = sample;
    }

    private MeasureUnit(long count, long unit) {
        this.count = count;
        this.unit = unit;
    }

    public long getCount() {
        return count;
    }

    /**
     * Sample path: samples of 100 and 140 bytes average 120, and with count 10 the result is 1200.
     * Integer division drops remainders, and an empty sample array throws ArithmeticException.
     */
    public long measureMemory() {
        if (sample == null) {
            return count * unit;
        }
        long sum = 0L;
        for (Object o : sample) {
            sum += MemoryMeter.build().measureDeep(o);
        }

        return (sum / sample.length) * count;
    }

    /**
     * count and unit are both 0, so measureMemory returns 0.
     */
    public static final MeasureUnit IGNORE = new MeasureUnit(0, 0);
}
