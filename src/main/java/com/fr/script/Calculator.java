package com.fr.script;

import com.fr.log.FineLoggerFactory;
import com.fr.parser.FormulaParser;
import com.fr.parser.VariableName;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.script.CellLocator;
import com.fr.stable.script.Expression;
import com.fr.stable.script.Function;
import com.fr.stable.script.FunctionDef;
import com.fr.stable.script.NameSpace;
import com.fr.stable.script.Node;
import antlr.ANTLRException;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The formula calculator. A name in a formula is looked up in the parameters set here (names
 * ignore case, and "$p" and "p" are the same parameter), then in the pushed name spaces (the
 * latest first), then in the name space saved for the current thread. A function NAME(...) comes
 * from a name space, is the class com.fr.function.NAME, or is a function a plugin defines.
 *
 * <p>A calculator is meant for one thread at a time.
 */
public class Calculator implements CalculatorProvider {

    private static final String FUNCTION_PACKAGE = "com.fr.function.";

    private static final ThreadLocal<NameSpace> SAVED_NAME_SPACE = new ThreadLocal<NameSpace>();
    private static final ThreadLocal<Calculator> SAVED_CALCULATOR = new ThreadLocal<Calculator>();

    /**
     * Function classes by upper-case name; empty when there is no such function.
     */
    private static final Map<String, Optional<Class<? extends Function>>> FUNCTION_CLASSES =
            new ConcurrentHashMap<String, Optional<Class<? extends Function>>>();

    private final Map<String, Object> parameters = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
    private final List<NameSpace> nameSpaces = new ArrayList<NameSpace>();
    private final Map<CalculatorKey, Object> attributes = new HashMap<CalculatorKey, Object>();
    private final CellLocator locator = new CellLocator();

    protected Calculator() {
    }

    public static Calculator createCalculator() {
        return new Calculator();
    }

    /**
     * The names of the $ parameters a formula uses, without the "$", each once; none for a formula
     * that does not parse.
     */
    public static String[] relatedParameters(String formula) {
        Set<String> names = new LinkedHashSet<String>();
        try {
            collectParameters(FormulaParser.parse(formula), names);
        } catch (ANTLRException e) {
            FineLoggerFactory.getLogger().debug(e.getMessage());
        }
        return names.toArray(new String[names.size()]);
    }

    private static void collectParameters(Node node, Set<String> names) {
        if (node instanceof VariableName && ((VariableName) node).isParameter()) {
            names.add(((VariableName) node).getName().substring(1));
        }
        for (Node child : node.getChildren()) {
            collectParameters(child, names);
        }
    }

    /**
     * Copies of the parameters carrying their values for this calculation: the value the
     * calculator knows under the parameter's name, else the parameter's own value, evaluated when
     * it is a formula.
     */
    public static ParameterProvider[] processParameters(Calculator calculator, ParameterProvider[] parameters) {
        if (parameters == null) {
            return new ParameterProvider[0];
        }
        Calculator c = calculator == null ? createCalculator() : calculator;
        ParameterProvider[] result = new ParameterProvider[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            ParameterProvider copy;
            try {
                copy = (ParameterProvider) parameters[i].clone();
            } catch (CloneNotSupportedException e) {
                copy = parameters[i];
            }
            Object value = c.resolveVariable(copy.getName());
            if (value == null) {
                value = copy.getValue();
                if (value instanceof FormulaProvider) {
                    try {
                        value = c.evalValue((FormulaProvider) value);
                    } catch (UtilEvalError e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    }
                }
            }
            copy.setValue(value);
            result[i] = copy;
        }
        return result;
    }

    /**
     * The name space saved for the current thread, such as the session of the request it serves.
     */
    public static NameSpace getSavedSessionNameSpace() {
        return SAVED_NAME_SPACE.get();
    }

    /**
     * Saves a name space for the current thread (null clears it); every calculator used on the
     * thread then sees its names.
     */
    public static void putThreadSavedNameSpace(NameSpace nameSpace) {
        if (nameSpace == null) {
            SAVED_NAME_SPACE.remove();
        } else {
            SAVED_NAME_SPACE.set(nameSpace);
        }
    }

    /**
     * The calculator kept for the current thread, created on first use.
     */
    public static Calculator getThreadSavedCalculator() {
        Calculator calculator = SAVED_CALCULATOR.get();
        if (calculator == null) {
            calculator = createCalculator();
            SAVED_CALCULATOR.set(calculator);
        }
        return calculator;
    }

    /**
     * Drops the calculator kept for the current thread, with the parameters set on it.
     */
    public static void clearThreadSavedParameter() {
        SAVED_CALCULATOR.remove();
    }

    /**
     * The class com.fr.function.NAME (the name in any case) when it is a function that can be
     * created, else null.
     */
    public static Class<? extends Function> getFunctionClass(String name) {
        String key = name.toUpperCase(Locale.ROOT);
        Optional<Class<? extends Function>> found = FUNCTION_CLASSES.get(key);
        if (found == null) {
            found = Optional.<Class<? extends Function>>empty();
            try {
                Class<?> c = Class.forName(FUNCTION_PACKAGE + key);
                if (Function.class.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())) {
                    found = Optional.<Class<? extends Function>>of(c.asSubclass(Function.class));
                }
            } catch (ClassNotFoundException | LinkageError e) {
                // no such function
            }
            FUNCTION_CLASSES.put(key, found);
        }
        return found.orElse(null);
    }

    /**
     * The class of a function a plugin defines under the name (in any case), or null.
     */
    private static Class<? extends Function> getPluginFunctionClass(String name) {
        ExtraClassManagerProvider extra = PluginModule.getAgent(PluginModule.ExtraCore);
        if (extra == null) {
            return null;
        }
        for (FunctionDef def : extra.getFunctionDef()) {
            if (def != null && name.equalsIgnoreCase(def.getName()) && def.getClassName() != null) {
                try {
                    Class<?> c = Class.forName(def.getClassName(), true, functionClassLoader());
                    if (Function.class.isAssignableFrom(c)) {
                        return c.asSubclass(Function.class);
                    }
                } catch (ClassNotFoundException | LinkageError e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }
        return null;
    }

    private static ClassLoader functionClassLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader == null ? Calculator.class.getClassLoader() : loader;
    }

    @Override
    public Expression parse(String formula) throws ANTLRException {
        return FormulaParser.parse(formula);
    }

    @Override
    public Object evalValue(String formula) throws UtilEvalError {
        return evalValue(parseForEval(formula));
    }

    @Override
    public Object evalValue(Node node) throws UtilEvalError {
        return CalculatorProviderContext.getValueConverter().result2Value(eval(node));
    }

    @Override
    public Object evalValue(FormulaProvider formula) throws UtilEvalError {
        return CalculatorProviderContext.getValueConverter().result2Value(eval(formula));
    }

    @Override
    public Object eval(Node node) throws UtilEvalError {
        return node == null ? null : node.eval(this);
    }

    @Override
    public Object eval(FormulaProvider formula) throws UtilEvalError {
        return formula == null ? null : eval(parseForEval(formula.getContent()));
    }

    private Expression parseForEval(String formula) throws UtilEvalError {
        try {
            return parse(formula);
        } catch (ANTLRException e) {
            throw new UtilEvalError(e);
        }
    }

    @Override
    public void set(String name, Object value) {
        parameters.put(name, value);
    }

    @Override
    public void remove(String name) {
        parameters.remove(name);
    }

    @Override
    public void pushNameSpace(NameSpace nameSpace) {
        if (nameSpace != null) {
            nameSpaces.add(nameSpace);
        }
    }

    @Override
    public void removeNameSpace(NameSpace nameSpace) {
        for (int i = nameSpaces.size() - 1; i >= 0; i--) {
            if (nameSpaces.get(i) == nameSpace) {
                nameSpaces.remove(i);
                return;
            }
        }
    }

    /**
     * A parameter holding a formula gives the formula's value.
     */
    @Override
    public Object resolveVariable(Object name) {
        if (name instanceof String) {
            String text = (String) name;
            String other = text.startsWith("$") ? text.substring(1) : "$" + text;
            String key = parameters.containsKey(text) ? text : parameters.containsKey(other) ? other : null;
            if (key != null) {
                Object value = parameters.get(key);
                if (value instanceof FormulaProvider) {
                    try {
                        return evalValue((FormulaProvider) value);
                    } catch (UtilEvalError e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    }
                }
                return value;
            }
        }
        for (int i = nameSpaces.size() - 1; i >= 0; i--) {
            Object value = nameSpaces.get(i).getVariable(name, this);
            if (value != null) {
                return value;
            }
        }
        NameSpace saved = SAVED_NAME_SPACE.get();
        return saved == null ? null : saved.getVariable(name, this);
    }

    @Override
    public Function resolveMethod(String name) {
        Function function = null;
        for (int i = nameSpaces.size() - 1; i >= 0 && function == null; i--) {
            function = nameSpaces.get(i).getMethod(name, this);
        }
        NameSpace saved = SAVED_NAME_SPACE.get();
        if (function == null && saved != null) {
            function = saved.getMethod(name, this);
        }
        if (function == null) {
            Class<? extends Function> c = getFunctionClass(name);
            if (c == null) {
                c = getPluginFunctionClass(name);
            }
            if (c == null) {
                return null;
            }
            try {
                function = c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                return null;
            }
        }
        if (function instanceof CalculatorEmbeddedFunction) {
            ((CalculatorEmbeddedFunction) function).setCalculator(this);
        }
        return function;
    }

    @Override
    public Object getAttribute(CalculatorKey key) {
        return attributes.get(key);
    }

    @Override
    public void setAttribute(CalculatorKey key, Object value) {
        attributes.put(key, value);
    }

    @Override
    public CellLocator getLocator() {
        return locator;
    }
}
