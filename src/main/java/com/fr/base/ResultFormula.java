package com.fr.base;

/**
 * A formula whose result is what it stands for ({@link #isResult()} is true). It is written as an
 * object value under the tag "RFormula".
 */
public class ResultFormula extends BaseFormula {

    @Override
    public boolean isResult() {
        return true;
    }

    @Override
    public String getXmlTag() {
        return "TFC";
    }
}
