package com.fr.general.data;

import com.fr.stable.fun.mark.Mutable;
import com.fr.stable.script.CalculatorProvider;

/**
 * Narrows the rows of a data model that a condition selects, through an index where the model has
 * one.
 */
public interface DataModelFilterProcessor extends Mutable {

    String MARK_STRING = "DataModelFilterProcessor";

    /**
     * @return the rows among {@code rows} that the condition selects, or {@code rows} itself when
     *         no index serves the condition
     */
    int[] getFilterRowsByIndex(Condition condition, DataModel dataModel, int[] rows, CalculatorProvider calculator);
}
