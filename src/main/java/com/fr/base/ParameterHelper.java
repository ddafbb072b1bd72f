package com.fr.base;

import com.fr.log.FineLoggerFactory;
import com.fr.parser.FormulaParser;
import com.fr.parser.VariableName;
import com.fr.script.Calculator;
import com.fr.stable.script.Node;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the parameters of SQL templates and renders them with parameter values.
 */
public class ParameterHelper {

    private static final Pattern EXPRESSION = Pattern.compile("\\$\\{([^{}]*)}");
    private static final Pattern DOLLAR_NAME = Pattern.compile("\\$([\\p{L}_][\\p{L}\\p{N}_]*)");

    private ParameterHelper() {
    }

    /**
     * The parameters (without values) that the formulas in {@code ${...}} of the text use, each
     * once in the order met.
     *
     * @param withBareNames whether {@code $name} written outside {@code ${...}} counts too
     */
    public static Parameter[] analyze4Parameters(String text, boolean withBareNames) {
        Set<String> names = new LinkedHashSet<String>();
        if (text != null) {
            Matcher matcher = EXPRESSION.matcher(text);
            while (matcher.find()) {
                try {
                    collectNames(FormulaParser.parse(matcher.group(1)), names);
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().debug(e.getMessage());
                }
            }
            if (withBareNames) {
                Matcher bare = DOLLAR_NAME.matcher(EXPRESSION.matcher(text).replaceAll(""));
                while (bare.find()) {
                    names.add(bare.group(1));
                }
            }
        }
        Parameter[] parameters = new Parameter[names.size()];
        int i = 0;
        for (String name : names) {
            parameters[i++] = new Parameter(name, null);
        }
        return parameters;
    }

    private static void collectNames(Node node, Set<String> names) {
        if (node instanceof VariableName) {
            String name = ((VariableName) node).getName();
            names.add(name.startsWith("$") ? name.substring(1) : name);
        }
        for (Node child : node.getChildren()) {
            collectNames(child, names);
        }
    }

    /**
     * The SQL template rendered with the parameters' values (and what the thread's saved name
     * space knows).
     */
    public static String analyzeCurrentContextTableData4Templatee(String sql, Parameter[] parameters) {
        Calculator calculator = Calculator.createCalculator();
        if (parameters != null) {
            for (Parameter parameter : parameters) {
                if (parameter != null) {
                    calculator.set(parameter.getName(), parameter.getValue());
                }
            }
        }
        return TemplateUtils.renderTpl(calculator, sql);
    }
}
