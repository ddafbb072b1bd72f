package com.fr.stable.fun;

import java.util.Locale;
import java.util.Map;

/**
 * Extends the supported languages: registered under the mark "I18nProvider", its locales are
 * added to those the product supports.
 */
public interface I18nProvider {

    /**
     * The extra locales, each with the locale key of its display name.
     */
    Map<Locale, String> obtainAll();
}
