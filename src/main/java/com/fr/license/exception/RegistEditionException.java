package com.fr.license.exception;

import com.fr.regist.FunctionPoint;

/**
 * Thrown when the licence does not grant a function. Unchecked: it is thrown from methods that
 * do not declare it (FunctionalHttpRequest.validateVT).
 */
public class RegistEditionException extends RuntimeException {

    public RegistEditionException(FunctionPoint functionPoint) {
        super("The current licence does not support the function " + functionPoint);
    }
}
