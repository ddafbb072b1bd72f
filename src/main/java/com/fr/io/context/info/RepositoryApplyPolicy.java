package com.fr.io.context.info;

/**
 * How an installed repository is put to use.
 */
public enum RepositoryApplyPolicy {

    /**
     * It replaces the repository in service.
     */
    EXCLUSIVE,

    /**
     * It is attached to the repository in service, which falls back to it for reads.
     */
    ADDITIONAL,

    /**
     * It is offered beside the repository in service.
     */
    SELECTABLE,

    /**
     * It serves for now in place of the repository in service, which stays the stored one.
     */
    DISPOSABLE
}
