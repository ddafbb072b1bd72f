package com.fr.intelli.record;

/**
 * An object whose {@link com.fr.intelli.metrics.Compute} methods are measured.
 */
public interface Measurable {

    /**
     * The record to keep for one measured call, or null to keep none.
     *
     * @param object the measures of the call
     * @param ext    the call's arguments, then the id of the SQL detail of the call
     */
    Object durableEntity(MeasureObject object, Object... ext);

    /**
     * What the memory of the object is measured from.
     */
    MeasureUnit measureUnit();
}
