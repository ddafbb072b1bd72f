package com.fr.locale;

import java.util.Locale;

/**
 * One bundle base name, loaded per locale.
 */
public interface LocaleFiles {

    boolean contains(Locale locale, String key);

    LocaleBundle getBundle(Locale locale);
}
