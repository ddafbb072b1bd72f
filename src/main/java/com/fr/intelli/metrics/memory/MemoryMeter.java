package com.fr.intelli.metrics.memory;

/**
 * Measures how much memory an object takes with all it refers to, in bytes.
 */
public class MemoryMeter {

    private final org.github.jamm.MemoryMeter meter;

    private MemoryMeter(org.github.jamm.MemoryMeter meter) {
        this.meter = meter;
    }

    public static MemoryMeter build() {
        return new MemoryMeter(org.github.jamm.MemoryMeter.builder().build());
    }

    public long measureDeep(Object object) {
        return meter.measureDeep(object);
    }
}
