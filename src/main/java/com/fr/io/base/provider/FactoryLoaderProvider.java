package com.fr.io.base.provider;

/**
 * The repository factories known to the resource module, by identity.
 */
public interface FactoryLoaderProvider {

    /**
     * Registers the factory under its identity, replacing one of the same identity.
     */
    void add(RepositoryFactoryProvider factory);

    void remove(String identity);

    /**
     * @return the factory of that identity, or null
     */
    RepositoryFactoryProvider get(String identity);
}
