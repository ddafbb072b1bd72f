package com.fr.locale;

import com.fr.general.log.MessageFormatter;
import com.fr.log.FineLoggerFactory;

import java.util.Locale;

/**
 * Gives access to the provider of localized texts. By default it is
 * {@code com.fr.general.InterProviderImpl}, which registers itself when its class initializes;
 * the first {@link #getProvider()} initializes that class.
 */
public final class InterProviderFactory {

    private static final String DEFAULT_PROVIDER = "com.fr.general.InterProviderImpl";

    private static volatile InterProvider provider;

    private static volatile InterProvider frontProvider;

    private static volatile boolean failureLogged;

    private InterProviderFactory() {
    }

    /**
     * The registered provider. Should the default one fail to load, or be asked for while it is
     * being built, texts answer their keys (with arguments filled).
     */
    public static InterProvider getProvider() {
        InterProvider current = provider;
        if (current == null) {
            loadDefault();
            current = provider;
        }
        return current == null ? KeyProvider.INSTANCE : current;
    }

    public static void registerProvider(InterProvider interProvider) {
        provider = interProvider;
    }

    /**
     * Texts for the web front end; the main provider until one is registered.
     */
    public static InterProvider getFrontProvider() {
        InterProvider current = frontProvider;
        return current == null ? getProvider() : current;
    }

    public static void registerFrontProvider(InterProvider interProvider) {
        frontProvider = interProvider;
    }

    /**
     * Texts for the designer. This server has no designer side of its own, so they are those of
     * the main provider.
     */
    public static InterProvider getDesignI18nProvider() {
        return getProvider();
    }

    /**
     * Texts for clients. This server has no client side of its own, so they are those of the
     * main provider.
     */
    public static InterProvider getClientProvider() {
        return getProvider();
    }

    private static void loadDefault() {
        try {
            Class.forName(DEFAULT_PROVIDER, true, InterProviderFactory.class.getClassLoader());
        } catch (Throwable e) {
            if (!failureLogged) {
                failureLogged = true;
                FineLoggerFactory.getLogger().error(e, "Failed to load the locale provider {}", DEFAULT_PROVIDER);
            }
        }
    }

    /**
     * Answers every key with the key itself; keeps no resources.
     */
    private static final class KeyProvider implements InterProvider {

        private static final KeyProvider INSTANCE = new KeyProvider();

        @Override
        public String getLocText(String key) {
            return key;
        }

        @Override
        public String getLocText(String key, String... args) {
            return MessageFormatter.arrayFormat(key, args).getMessage();
        }

        @Override
        public String getLocText(String key, Locale locale) {
            return key;
        }

        @Override
        public String getLocText(Locale locale, String key, String... args) {
            return MessageFormatter.arrayFormat(key, args).getMessage();
        }

        @Override
        public void addResource(String name) {
        }

        @Override
        public void removeResource(String name) {
        }
    }
}
