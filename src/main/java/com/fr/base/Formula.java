package com.fr.base;

/**
 * A formula of the formula language, such as "=SUM(A1:A3)".
 */
public class Formula extends BaseFormula {

    public Formula() {
    }

    public Formula(String content) {
        setContent(content);
    }
}
