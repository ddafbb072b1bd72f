package com.fr.config.dao.impl;

/**
 * Writes what it pooled during a configuration transaction when the transaction is submitted.
 */
public interface BatchSubmitListener {

    /**
     * Writes the pooled changes; a failure is thrown, so that the submit fails as a whole.
     */
    void onSubmit();
}
