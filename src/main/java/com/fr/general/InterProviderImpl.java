package com.fr.general;

import com.fr.general.log.MessageFormatter;
import com.fr.locale.InterProvider;
import com.fr.locale.InterProviderFactory;
import com.fr.locale.LocaleBundle;
import com.fr.locale.LocaleFiles;
import com.fr.locale.LocaleManager;
import com.fr.locale.impl.FineLocaleManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * InterProvider implementation
 */
public final class InterProviderImpl implements InterProvider {

    /**
     * Built eagerly when the class loads, so the constructor below registers this provider as soon
     * as anything touches the class.
     */
    private static InterProviderImpl instance = new InterProviderImpl();
    private Map<Locale, String> supportLocaleMap;

    private LocaleManager localeManager;

    static InterProviderImpl getInstance() {
        return instance;
    }

    private InterProviderImpl() {
        // Snapshot of the shared supported-locale table, read once at construction.
        this.supportLocaleMap = SupportLocale.getInstance().getLocaleMap();
        this.localeManager = FineLocaleManager.create();
        //register
        InterProviderFactory.registerProvider(this);
        // Registration happens inside the constructor, so the provider is published to the factory
        // and the front end before the static field is assigned.
        FrontProviderImpl.init(this);
    }

    public Map<Locale, String> getSupportLocaleMap() {
        return Collections.unmodifiableMap(supportLocaleMap);
    }

    /**
     * Localized text for the current locale
     *
     * @param key Key
     * @return Value
     */
    @Override
    public String getLocText(String key) {
        return getLocText(key, GeneralContext.getLocale());
    }

    /**
     * @param key  Key
     * @param args Args
     * @return Value
     */
    @Override
    public String getLocText(String key, String... args) {
        // The text is looked up for the current context locale first, then the args fill its
        // placeholders.
        return MessageFormatter.arrayFormat(getLocText(key), args).getMessage();
    }

    /**
     * Localized texts joined together
     *
     * @param keys Keys
     * @return Values
     */
    public String getLocText(String[] keys) {
        // With no separators, the texts are concatenated directly.
        return getLocText(keys, null);
    }

    /**
     * Localized texts joined together, each followed by its separator
     *
     * @param keys Keys
     * @param que  Separators
     * @return Values
     */
    public String getLocText(String[] keys, String[] que) {
        StringBuilder sb = new StringBuilder("");
        int len = keys.length;
        for (int i = 0; i < len; i++) {
            sb.append(getLocText(keys[i]));
            // Separators are optional per key: a shorter or null separator array leaves the later
            // keys unseparated, and extra separators are ignored.
            if (que != null && que.length > i) {
                sb.append(que[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Localized text for a locale
     *
     * @param key    Key
     * @param locale Locale
     * @return Value
     */
    @Override
    public String getLocText(String key, Locale locale) {
        // A null locale falls back to the context locale instead of failing.
        if (locale == null) {
            locale = GeneralContext.getLocale();
        }
        return localeManager.getLocalBundle(locale).getText(localeManager, key);
    }

    /**
     * Localized text for a locale, formatted with the arguments
     *
     * @param locale Locale
     * @param key    Key
     * @param args   Args
     * @return Value
     */
    @Override
    public String getLocText(Locale locale, String key, String... args) {
        if (locale == null) {
            locale = GeneralContext.getLocale();
        }
        // Same null fallback as the two-argument form, then placeholders are filled from args.
        return MessageFormatter.arrayFormat(localeManager.getLocalBundle(locale).getText(localeManager, key), args).getMessage();
    }

    /**
     * Add a resource
     *
     * @param name Path
     */
    @Override
    public void addResource(String name) {
        localeManager.addResource(name);
    }

    @Override
    public void removeResource(String name) {
        localeManager.removeResource(name);
    }

    public LocaleBundle getLocalBundle(Locale locale) {
        return localeManager.getLocalBundle(locale);
    }


    /**
     * Resource lists come straight from the locale manager.
     */
    public List<LocaleFiles> getReverseList() {
        return localeManager.getReverseList();
    }

    public List<LocaleFiles> getList() {
        return localeManager.getList();
    }

    /**
     * Clears the locale manager's loaded resources.
     */
    public void clear() {
        localeManager.clear();
    }
}
