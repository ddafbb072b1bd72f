package com.fr.data.impl.dependence;

import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

/**
 * The parser for formulas no registered parser handles: they depend on nothing.
 */
class EmptyReDependenceParser implements FormulaReDependenceParser {

    @Override
    public String name() {
        return StringUtils.EMPTY;
    }

    @Override
    public String[] dependence(CalculatorProvider provider, Node node) {
        return new String[0];
    }
}
