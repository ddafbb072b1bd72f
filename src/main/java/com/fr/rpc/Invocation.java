package com.fr.rpc;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * One call of a method with its arguments, carried to where it runs, with metadata beside it
 * (user, token, ...).
 */
public class Invocation {

    private final Method method;
    private final Object[] params;
    private final Map<String, Object> metadata = new HashMap<String, Object>();

    private Invocation(Method method, Object[] params) {
        this.method = method;
        this.params = params;
    }

    public static Invocation create(Method method, Object... params) {
        return new Invocation(method, params);
    }

    public Method getMethod() {
        return method;
    }

    public Object[] getParams() {
        return params;
    }

    public void addMetaData(String key, Object value) {
        metadata.put(key, value);
    }

    /**
     * The metadata, typed as the caller reads it.
     */
    @SuppressWarnings("unchecked")
    public <V> Map<String, V> getMetadata() {
        return (Map<String, V>) (Map) metadata;
    }
}
