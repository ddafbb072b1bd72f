package com.fr.base;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.Map;

/**
 * A name space of parameter values by name ({@code $name} or {@code name}).
 */
public class ParameterMapNameSpace extends AbstractNameSpace {

    private final Map<?, ?> parameters;

    private ParameterMapNameSpace(Map<?, ?> parameters) {
        this.parameters = parameters;
    }

    public static ParameterMapNameSpace create(Map<?, ?> parameters) {
        return new ParameterMapNameSpace(parameters);
    }

    @Override
    public Object getVariable(Object name, CalculatorProvider calculator) {
        if (parameters == null || !(name instanceof String)) {
            return null;
        }
        String text = (String) name;
        Object value = parameters.get(text);
        if (value == null && text.startsWith("$")) {
            value = parameters.get(text.substring(1));
        }
        return value;
    }
}
