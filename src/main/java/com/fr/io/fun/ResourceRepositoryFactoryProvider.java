package com.fr.io.fun;

import com.fr.io.base.provider.RepositoryFactoryProvider;
import com.fr.stable.fun.mark.Mutable;

/**
 * Lets a plugin add a kind of repository: registered under the mark
 * "ResourceRepositoryFactoryProvider", its factory is loaded by the resource module.
 */
public interface ResourceRepositoryFactoryProvider extends Mutable {

    String MARK_STRING = "ResourceRepositoryFactoryProvider";

    int CURRENT_LEVEL = 1;

    RepositoryFactoryProvider getFactory();
}
