package com.fr.locale;

import java.util.Locale;

/**
 * Answers localized texts by key from the resource bundles added to it. A key that no bundle holds
 * answers itself.
 */
public interface InterProvider {

    /**
     * Text for the context locale.
     */
    String getLocText(String key);

    /**
     * Text for the context locale with its {@code {}} placeholders filled from args.
     */
    String getLocText(String key, String... args);

    /**
     * Text for a locale; null means the context locale.
     */
    String getLocText(String key, Locale locale);

    /**
     * Text for a locale (null means the context locale) with its placeholders filled from args.
     */
    String getLocText(Locale locale, String key, String... args);

    /**
     * Adds a bundle by its base name, e.g. {@code com/fr/plugin/demo/locale/demo}. Bundles added
     * later take precedence.
     */
    void addResource(String name);

    void removeResource(String name);
}
