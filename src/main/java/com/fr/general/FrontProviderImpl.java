package com.fr.general;

import com.fr.locale.InterProvider;
import com.fr.locale.InterProviderFactory;

/**
 * Sets up the texts of the web front end. The front end reads the same bundles as the server, so
 * its provider is the main one.
 */
final class FrontProviderImpl {

    private FrontProviderImpl() {
    }

    static void init(InterProvider provider) {
        InterProviderFactory.registerFrontProvider(provider);
    }
}
