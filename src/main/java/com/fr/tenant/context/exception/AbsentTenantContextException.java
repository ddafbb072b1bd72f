package com.fr.tenant.context.exception;

/**
 * Thrown when work that needs a current tenant runs without one.
 */
public class AbsentTenantContextException extends RuntimeException {

    public AbsentTenantContextException() {
        super("No tenant is current on this thread");
    }
}
