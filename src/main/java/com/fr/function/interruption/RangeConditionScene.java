/*
 * Singleton scene for range conditions: it identifies itself by a fixed mark string and names the
 * builder class that produces its conditions.
 */
package com.fr.function.interruption;

import com.fr.interruption.AbstractConditionScene;
import com.fr.interruption.ConditionBuilder;

public class RangeConditionScene extends AbstractConditionScene {
    public static final RangeConditionScene RANGE = new RangeConditionScene();

    @Override
    public String mark() {
        return "RangeConditionScene";
    }

    @Override
    public <T extends ConditionBuilder> Class<T> getBuilderType() {
        // The cast is unchecked, so whatever T the caller asks for, it receives the range builder
        // class.
        return (Class<T>) RangeConditionBuilder.class;
    }
}
