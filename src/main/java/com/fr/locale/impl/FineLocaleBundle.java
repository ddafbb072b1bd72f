/*
 * Resolves localized text for one fixed locale by asking the manager's LocaleFiles in turn and
 * delegating to the first one whose bundle for that locale holds the key. A key that no entry
 * holds comes back unchanged as its own text. getKV instead merges the key-value maps of every
 * entry of manager.getList().
 */
package com.fr.locale.impl;

import com.fr.locale.LocaleBundle;
import com.fr.locale.LocaleFiles;
import com.fr.locale.LocaleManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("unused")
class FineLocaleBundle implements LocaleBundle {

    private final Locale locale;

    FineLocaleBundle(Locale locale) {
        assert locale != null;
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    @Override
    public String getText(LocaleManager manager, String key) {
        // Stops at the first match in getReverseList order, so that order decides which entry wins
        // when several define the same key.
        for (LocaleFiles localeFiles : manager.getReverseList()) {
            if (localeFiles.contains(locale, key)) {
                LocaleBundle bundle = localeFiles.getBundle(locale);
                return bundle.getText(manager, key);
            }
        }
        
        return key;
    }

    @Override
    public String getText(LocaleManager manager, String key, String... args) {
        for (LocaleFiles localeFiles : manager.getReverseList()) {
            if (localeFiles.contains(locale, key)) {
                LocaleBundle bundle = localeFiles.getBundle(locale);
                return bundle.getText(manager, key, args);
            }
        }

        return key;
    }

    @Override
    public Map<String, String> getKV(LocaleManager manager) {
        List<LocaleFiles> list = manager.getList();
        Map<String, String> ret = new HashMap<>();

        for (LocaleFiles localeFiles : list) {
            LocaleBundle bundle = localeFiles.getBundle(locale);
            Map<String, String> map = bundle.getKV(manager);
            // When keys repeat, putAll lets the entry later in getList overwrite the earlier ones.
            ret.putAll(map);
        }

        return ret;
    }
}
