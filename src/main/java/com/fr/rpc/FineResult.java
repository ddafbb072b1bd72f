package com.fr.rpc;

/**
 * The result of a remote call as the called side fills it.
 */
public class FineResult implements Result {

    private Object result;
    private Throwable exception;

    @Override
    public Object get() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    @Override
    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }
}
