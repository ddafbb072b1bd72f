package com.fr.base;

/**
 * A formula kept under its own XML tag, "ScriptFormula".
 */
public class ScriptFormula extends BaseFormula {

    @Override
    public String getXmlTag() {
        return "ScriptFormula";
    }
}
