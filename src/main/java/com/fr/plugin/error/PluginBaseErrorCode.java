package com.fr.plugin.error;

/**
 * An error of a plugin task: a stable number, and a locale key that describes it.
 */
public interface PluginBaseErrorCode {

    int getCode();

    String getLocaleKey();

    /**
     * The description of the error, as text or as a locale key for callers to resolve.
     */
    String getDescription();
}
