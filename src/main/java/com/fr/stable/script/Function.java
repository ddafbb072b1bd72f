package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

/**
 * A formula function. The engine hands it the unevaluated argument nodes, so the function decides
 * what to evaluate and when.
 */
public interface Function {

    Type MATH = Type.MATH;
    Type TEXT = Type.TEXT;
    Type DATETIME = Type.DATETIME;
    Type LOGIC = Type.LOGIC;
    Type ARRAY = Type.ARRAY;
    Type OTHER = Type.OTHER;
    Type REPORT = Type.REPORT;
    /**
     * Functions of this type receive the raw argument nodes in {@code run}, not their values.
     */
    Type HA = Type.HA;

    /**
     * The category a function is listed under.
     */
    enum Type {
        MATH, TEXT, DATETIME, LOGIC, ARRAY, OTHER, REPORT, HA
    }

    Type getType();

    String getCN();

    String getEN();

    /**
     * Computes the function over its argument nodes.
     */
    Object evalExpression(Node[] nodes) throws UtilEvalError;
}
