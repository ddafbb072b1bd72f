package com.fr.stable.script;

/**
 * The key of an attribute kept on a calculator. Keys compare by identity, so each owner creates
 * its own key once and keeps it in a constant.
 */
public final class CalculatorKey {

    private final String name;

    private CalculatorKey(String name) {
        this.name = name;
    }

    public static CalculatorKey createKey(String name) {
        return new CalculatorKey(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
