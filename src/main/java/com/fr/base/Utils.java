package com.fr.base;

import com.fr.general.CommonIOUtils;
import com.fr.general.GeneralUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Value helpers of the report model.
 */
public class Utils {

    private Utils() {
    }

    /**
     * @see GeneralUtils#objectToString(Object)
     */
    public static String objectToString(Object obj) {
        return GeneralUtils.objectToString(obj);
    }

    /**
     * @see GeneralUtils#objectToNumber(Object, boolean)
     */
    public static Number objectToNumber(Object obj, boolean returnNull) {
        return GeneralUtils.objectToNumber(obj, returnNull);
    }

    /**
     * Works out a formula value: its result is set from the calculator. Other values are left as
     * they are. A formula that fails keeps its former result, and the failure is logged.
     */
    public static void dealFormulaValue(Object value, Calculator calculator) {
        if (value instanceof BaseFormula && calculator != null) {
            BaseFormula formula = (BaseFormula) value;
            try {
                formula.setResult(calculator.evalValue(formula));
            } catch (UtilEvalError e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * @see CommonIOUtils#copyBinaryTo(InputStream, OutputStream)
     */
    public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
        CommonIOUtils.copyBinaryTo(in, out);
    }
}
