/*
 * Caches one ResourceBundle-backed Bundle per locale for a single resource path. Each Bundle is
 * created lazily on the first contains or getBundle call for its locale, except the GeneralContext
 * locale, which the constructor loads up front. Loading runs inside a synchronized check, so each
 * locale gets at most one Bundle. A load that throws is logged and stored as a Bundle with no
 * resources, which reports no keys, echoes keys back as text and yields an empty map. That entry
 * stays cached, so a failed locale is not loaded again.
 */
package com.fr.locale.impl;

import com.fr.general.GeneralContext;
import com.fr.general.IOUtils;
import com.fr.general.log.MessageFormatter;
import com.fr.locale.LocaleBundle;
import com.fr.locale.LocaleFiles;
import com.fr.locale.LocaleManager;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

@SuppressWarnings("unused")
class FineLocaleFiles implements LocaleFiles {

    private final String path;

    /**
     * Synchronized so lookups from any thread see entries put by initBundle; no code here removes
     * entries.
     */
    private final Map<Locale, Bundle> bundleMap = Collections.synchronizedMap(new HashMap<>());

    FineLocaleFiles(String path) {
        assert StringUtils.isNotBlank(path);

        this.path = path;

        initBundle(GeneralContext.getLocale());
    }

    @Override
    public boolean contains(Locale locale, String key) {
        assert locale != null;

        Bundle bundle = bundleMap.get(locale);

        if (bundle == null) {
            initBundle(locale);
            bundle = bundleMap.get(locale);
        }

        return bundle.contains(key);
    }

    @Override
    public LocaleBundle getBundle(Locale locale) {
        if (! bundleMap.containsKey(locale)) {
            initBundle(locale);
        }

        return bundleMap.get(locale);
    }

    /**
     * Re-checks under the lock so that two threads missing the same locale build only one Bundle.
     */
    private synchronized void initBundle(Locale locale) {

        if (bundleMap.containsKey(locale)) {
            return;
        }

        bundleMap.put(locale, new Bundle(locale, path));
    }

    private static class Bundle implements LocaleBundle {

        private final Locale locale;
        private final ResourceBundle resourceBundle;

        private Bundle(Locale locale) {
            this.locale = locale;
            this.resourceBundle = null;
        }

        private Bundle(Locale locale, String path) {
            this.locale = locale;

            ResourceBundle bundle = null;

            try {
                FineLoggerFactory.getLogger().debug("Init bundle with path = {}, locale = {}", path, locale);
                bundle = IOUtils.getBundle(path, locale, FineLocaleFiles.class);
            } catch (Throwable e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }

            this.resourceBundle = bundle;
        }

        public boolean contains(String key) {
            // Checking for null first keeps a failed load from throwing;
            // ResourceBundle.containsKey also searches parent bundles.
            return this.resourceBundle != null && resourceBundle.containsKey(key);
        }

        public Locale getLocale() {
            return locale;
        }

        @Override
        public String getText(LocaleManager manager, String key) {
            if (resourceBundle == null) {
                return key;
            }

            // getString throws MissingResourceException for an absent key, so callers such as
            // FineLocaleBundle check contains first.
            return resourceBundle.getString(key);
        }

        @Override
        public String getText(LocaleManager manager, String key, String... args) {
            // Formats the looked-up text with args through MessageFormatter, or formats the key
            // itself when nothing was loaded.
            return MessageFormatter.arrayFormat(
                getText(manager, key), args
            ).getMessage();
        }

        @Override
        public Map<String, String> getKV(LocaleManager manager) {
            if (resourceBundle == null) {
                return Collections.emptyMap();
            }

            Map<String, String> ret = new HashMap<>();
            Enumeration<String> keys = resourceBundle.getKeys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                String value = resourceBundle.getString(key);
                ret.put(key, value);
            }
            return ret;
        }
    }
}
