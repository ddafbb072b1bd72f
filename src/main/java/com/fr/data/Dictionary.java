package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLable;

import java.util.Iterator;

/**
 * Maps the keys of data (the values stored) to what is shown for them.
 */
public interface Dictionary extends XMLable {

    /**
     * @return the names (parameters, cells) the dictionary depends on
     */
    String[] dependence(CalculatorProvider calculator);

    /**
     * @return the shown value of the key, or null when the dictionary has none
     */
    Object get(Object key, Calculator calculator);

    /**
     * @return the {@link MV} pairs, in the order of the data
     */
    Iterator entrys(Calculator calculator);

    /**
     * @return the {@link MV} pairs of the rows from {@code start} to {@code end}
     */
    Iterator entrys(Calculator calculator, int start, int end);

    /**
     * A key (model value), what is shown for it (view) and the row it comes from.
     */
    class MV {

        private final Object model;
        private final Object view;
        private final int index;

        public MV(Object model, Object view, int index) {
            this.model = model;
            this.view = view;
            this.index = index;
        }

        public Object getModel() {
            return model;
        }

        public Object getView() {
            return view;
        }

        public int getIndex() {
            return index;
        }
    }
}
