package com.fr.transaction;

/**
 * Gives the transactor of the program.
 */
public final class TransactorFactory {

    private static final Transactor TRANSACTOR = new Transactor();

    private TransactorFactory() {
    }

    public static Transactor getTransactor() {
        return TRANSACTOR;
    }
}
