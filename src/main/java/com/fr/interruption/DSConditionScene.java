package com.fr.interruption;

/**
 * Scenes of reading data sets.
 */
public class DSConditionScene extends AbstractConditionScene {

    /**
     * Rows read from a query; the metric is the number of rows read so far.
     */
    public static final DSConditionScene ROW = new DSConditionScene();

    private static final int ROW_THRESHOLD = 30000;

    @Override
    public String mark() {
        return "DSROW";
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ConditionBuilder> Class<T> getBuilderType() {
        return (Class<T>) RowConditionBuilder.class;
    }

    /**
     * Builds the row conditions.
     */
    public static class RowConditionBuilder implements ConditionBuilder<Integer> {

        @Override
        public Condition<Integer> create() {
            return new RowCondition();
        }
    }

    /**
     * Met when more than 30000 rows have been read.
     */
    private static class RowCondition extends AbstractCondition<Integer> {

        @Override
        public boolean doInterrupt() {
            return metric != null && metric > ROW_THRESHOLD;
        }

        @Override
        public ConditionScene getScene() {
            return ROW;
        }
    }
}
