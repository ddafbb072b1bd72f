package com.fr.rpc;

/**
 * Decides what a remote call answers when it failed; its value is returned in place of the
 * call's result.
 */
public interface ExceptionHandler {

    Object callHandler(RPCInvokerExceptionInfo exceptionInfo);
}
