package com.fr.locale;

import java.util.Map;

/**
 * Texts of one locale.
 */
public interface LocaleBundle {

    /**
     * The text of a key; a key without text answers itself.
     */
    String getText(LocaleManager manager, String key);

    /**
     * The text of a key with its {@code {}} placeholders filled from args.
     */
    String getText(LocaleManager manager, String key, String... args);

    /**
     * All keys and texts.
     */
    Map<String, String> getKV(LocaleManager manager);
}
