/*
 * Keeps an ordered table of supported locales, each mapped to a display-name key, built once on
 * first use and shared. Five built-in locales go in first, then any from an I18nProvider, so
 * lookups that walk the map check the built-ins before extensions. getSuitableLocale returns the
 * first entry with the same language and country, or Locale.US, while isSupport needs full Locale
 * equality.
 */
package com.fr.general;

import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.I18nProvider;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class SupportLocale {

    private final Map<Locale, String> supportLocaleMap = new LinkedHashMap<Locale, String>();

    private SupportLocale() {
        //支持的语言放前面
        supportLocaleMap.put(Locale.SIMPLIFIED_CHINESE, "Fine-Core_Simplified_Chinese_Language");
        supportLocaleMap.put(Locale.US, "Fine-Core_English_Language");
        supportLocaleMap.put(Locale.JAPAN, "Fine-Core_Japanese_Language");
        supportLocaleMap.put(Locale.TRADITIONAL_CHINESE, "Fine-Core_Traditional_Chinese_Language");
        supportLocaleMap.put(Locale.KOREA, "Fine-Core_Korea_Language");

        // 支持扩展新的语言
        I18nProvider i18nProvider = StableFactory.getMarkedInstanceObjectFromClass("I18nProvider", I18nProvider.class);
        if (i18nProvider != null) {
            // A provider locale that is already present replaces the built-in label but keeps its
            // earlier position, since LinkedHashMap keeps insertion order when a key is put again.
            supportLocaleMap.putAll(i18nProvider.obtainAll());
        }
    }

    public static SupportLocale getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final SupportLocale INSTANCE = new SupportLocale();
    }

    public Map<Locale, String> getLocaleMap() {
        return Collections.unmodifiableMap(supportLocaleMap);
    }

    public Locale getSuitableLocale(Locale locale) {
        for (Locale supportLocale : supportLocaleMap.keySet()) {
            // Variants are ignored, so zh_CN with any variant maps to SIMPLIFIED_CHINESE, while
            // fr_FR matches nothing and gets Locale.US; a null argument throws
            // NullPointerException here.
            if (ComparatorUtils.equals(supportLocale.getCountry(), locale.getCountry())
                    && ComparatorUtils.equals(supportLocale.getLanguage(), locale.getLanguage())) {
                return supportLocale;
            }
        }
        return Locale.US;
    }

    public boolean isSupport(Locale target) {
        for (Locale supportLocale : supportLocaleMap.keySet()) {
            if (ComparatorUtils.equals(supportLocale, target)) {
                return true;
            }
        }
        return false;
    }
}
