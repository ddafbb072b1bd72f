package com.fr.io.factory;

import com.fr.io.base.provider.FactoryLoaderProvider;
import com.fr.io.base.provider.RepositoryFactoryProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The repository factories of this node, by identity: the built-in ones and those that plugins add.
 */
public class FactoryLoader implements FactoryLoaderProvider {

    private static final FactoryLoader INSTANCE = new FactoryLoader();

    private final Map<String, RepositoryFactoryProvider> factories = new ConcurrentHashMap<String, RepositoryFactoryProvider>();

    private FactoryLoader() {
    }

    public static FactoryLoader getInstance() {
        return INSTANCE;
    }

    @Override
    public void add(RepositoryFactoryProvider factory) {
        if (factory != null) {
            factories.put(factory.getIdentity(), factory);
        }
    }

    @Override
    public void remove(String identity) {
        if (identity != null) {
            factories.remove(identity);
        }
    }

    @Override
    public RepositoryFactoryProvider get(String identity) {
        return identity == null ? null : factories.get(identity);
    }
}
