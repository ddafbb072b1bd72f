package com.fr.restriction.dimension;

/**
 * A measure under a restriction.
 */
public class Dimension {

    private int metric;

    public Dimension(int metric) {
        this.metric = metric;
    }

    public int getMetric() {
        return metric;
    }

    public void setMetric(int metric) {
        this.metric = metric;
    }
}
