package com.fr.stable.fun;

/**
 * Handles the formula functions for a product: a plugin may set its own in the extension registry
 * in place of the default one, which changes nothing.
 */
public interface FunctionProcessor {

    /**
     * The processor in force while no plugin sets another.
     */
    FunctionProcessor DEFAULT = new FunctionProcessor() {
    };
}
