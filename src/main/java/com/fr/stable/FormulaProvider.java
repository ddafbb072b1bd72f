package com.fr.stable;

import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLable;

/**
 * A formula kept as a value: its text and the result of its last evaluation.
 */
public interface FormulaProvider extends XMLable {

    /**
     * The formula text with its leading "=".
     */
    String getContent();

    /**
     * The formula text without the leading "=".
     */
    String getPureContent();

    void setContent(String content);

    /**
     * The converted formula text (for export), with its leading "=".
     */
    String getTransferContent();

    Object getResult();

    void setResult(Object result);

    /**
     * Whether the result is saved with the formula.
     */
    boolean isReserveInResult();

    /**
     * Whether the result is kept on the web page and in exports.
     */
    boolean isReserveOnWriteOrAnaly();

    /**
     * True when the formula is only "=".
     */
    boolean isEmpty();

    /**
     * The cells and parameters the formula depends on.
     */
    String[] dependence(CalculatorProvider calculator);

    /**
     * The value of the formula in the calculator (a thread's own calculator when null).
     */
    Object evalValue(CalculatorProvider calculator) throws UtilEvalError;

    /**
     * The tag that tells the kind of formula when it is written as an object value.
     */
    String getXmlTag();
}
