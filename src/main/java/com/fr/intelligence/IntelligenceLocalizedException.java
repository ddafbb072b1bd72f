package com.fr.intelligence;

/**
 * An unchecked error whose message is already localized, with the locale key it came from.
 */
public abstract class IntelligenceLocalizedException extends IntelligenceRuntimeException {

    private final String localeKey;

    public IntelligenceLocalizedException(String message) {
        this(message, "");
    }

    public IntelligenceLocalizedException(String message, String localeKey) {
        super(message);
        this.localeKey = localeKey;
    }

    /**
     * The locale key of the message; empty when the message was not taken from a key.
     */
    public String getLocaleKey() {
        return localeKey;
    }
}
