package com.fr.base;

import com.fr.general.GeneralUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders text templates: each {@code ${formula}} is replaced by the value of the formula.
 */
public class TemplateUtils {

    private static final Pattern EXPRESSION = Pattern.compile("\\$\\{([^{}]*)}");

    private TemplateUtils() {
    }

    /**
     * The text with its formulas evaluated by a new calculator.
     *
     * @throws UtilEvalError when a formula cannot be evaluated
     */
    public static String render(String text) throws Exception {
        return render(text, Calculator.createCalculator());
    }

    /**
     * The text with its formulas evaluated by the calculator.
     *
     * @throws UtilEvalError when a formula cannot be evaluated
     */
    public static String render(String text, Calculator calculator) throws Exception {
        if (text == null) {
            return null;
        }
        Matcher matcher = EXPRESSION.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            Object value = calculator.evalValue(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(GeneralUtils.objectToString(value)));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * The text rendered by the calculator (a new one when null); the text itself when a formula
     * fails, which is logged.
     */
    public static String renderTpl(Calculator calculator, String text) {
        try {
            return render(text, calculator == null ? Calculator.createCalculator() : calculator);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return text;
        }
    }
}
