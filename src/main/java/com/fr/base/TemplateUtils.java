package com.fr.base;

import com.fr.general.GeneralUtils;
import com.fr.general.IOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Map;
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

    /**
     * Writes a class-path template (such as "/com/fr/web/core/error.html", read in UTF-8) rendered
     * with the parameters, as {@link #renderParameter4Tpl(String, Map)} does.
     *
     * @throws FileNotFoundException when there is no such resource
     */
    public static void dealWithTemplate(String resource, PrintWriter writer, Map parameters) throws IOException {
        InputStream in = IOUtils.readResource(resource);
        if (in == null) {
            throw new FileNotFoundException(resource);
        }
        dealWithTemplate(in, "UTF-8", writer, parameters);
    }

    /**
     * Writes the text of the stream (in the encoding; the stream is closed) rendered with the
     * parameters, as {@link #renderParameter4Tpl(String, Map)} does.
     */
    public static void dealWithTemplate(InputStream in, String encoding, PrintWriter writer, Map parameters) throws IOException {
        writer.write(renderParameter4Tpl(IOUtils.inputStream2String(in, encoding), parameters));
    }

    /**
     * The text with each {@code ${formula}} replaced by its value, the parameters (by name) being
     * known to the formulas; a name no parameter has gives an empty text. A formula that fails
     * stays in the text as written, and the failure is logged.
     */
    public static String renderParameter4Tpl(String text, Map parameters) {
        if (text == null) {
            return null;
        }
        Calculator calculator = Calculator.createCalculator();
        if (parameters != null) {
            for (Object o : parameters.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                calculator.set(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        Matcher matcher = EXPRESSION.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String value;
            try {
                value = GeneralUtils.objectToString(calculator.evalValue(matcher.group(1)));
            } catch (Exception e) {
                FineLoggerFactory.getLogger().debug("Template formula {} failed: {}", matcher.group(1), e.getMessage());
                value = matcher.group();
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
