package com.fr.rpc;

/**
 * The exception a remote call came back with, handed to an {@link ExceptionHandler}.
 */
public class RPCInvokerExceptionInfo {

    private final Exception exception;

    public RPCInvokerExceptionInfo(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
