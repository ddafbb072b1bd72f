package com.fr.parser;

import com.fr.stable.script.Node;

/**
 * Base of the syntax tree nodes: each node keeps the formula text it was parsed from.
 */
public abstract class AbstractNode implements Node {

    private static final long serialVersionUID = 1L;

    private static final Node[] NO_CHILDREN = new Node[0];

    private final String text;

    protected AbstractNode(String text) {
        this.text = text;
    }

    @Override
    public Node[] getChildren() {
        return NO_CHILDREN;
    }

    @Override
    public String getExpression() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
