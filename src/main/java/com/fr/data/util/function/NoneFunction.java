package com.fr.data.util.function;

/**
 * No function: the result is the last value given.
 */
public class NoneFunction implements DataFunction {

    private static final long serialVersionUID = 1L;

    private Object result;

    @Override
    public void addData(Object value) {
        result = value;
    }

    @Override
    public Object getResult() {
        return result;
    }

    @Override
    public void reset() {
        result = null;
    }
}
