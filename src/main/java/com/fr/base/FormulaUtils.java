package com.fr.base;

import com.fr.parser.FormulaParser;
import com.fr.parser.FunctionCall;
import com.fr.script.Calculator;
import com.fr.script.UnStable;
import com.fr.stable.script.Function;
import com.fr.stable.script.Node;
import antlr.ANTLRException;

/**
 * Static helpers over formula texts.
 */
public class FormulaUtils {

    private FormulaUtils() {
    }

    /**
     * True when the formula calls no function marked {@link UnStable} (such as NOW or SEQ), so
     * its value does not change between two evaluations. A formula that does not parse calls
     * nothing and counts as stable.
     */
    public static boolean stableFormula(String formula) {
        try {
            return stable(FormulaParser.parse(formula));
        } catch (ANTLRException e) {
            return true;
        }
    }

    private static boolean stable(Node node) {
        if (node instanceof FunctionCall) {
            Class<? extends Function> c = Calculator.getFunctionClass(((FunctionCall) node).getName());
            if (c != null && UnStable.class.isAssignableFrom(c)) {
                return false;
            }
        }
        for (Node child : node.getChildren()) {
            if (!stable(child)) {
                return false;
            }
        }
        return true;
    }
}
