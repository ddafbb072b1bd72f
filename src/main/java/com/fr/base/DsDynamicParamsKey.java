package com.fr.base;

import java.util.Map;
import java.util.TreeMap;

/**
 * Names a data set read with given parameter values: two keys of the same name and values have
 * the same text.
 */
public class DsDynamicParamsKey {

    private final String name;
    private final Map<String, Object> parameters = new TreeMap<String, Object>();

    public DsDynamicParamsKey(String name, Map<?, ?> parameters) {
        this.name = name;
        if (parameters != null) {
            for (Map.Entry<?, ?> entry : parameters.entrySet()) {
                this.parameters.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
    }

    @Override
    public String toString() {
        return parameters.isEmpty() ? name : name + parameters;
    }
}
