package com.fr.json;

/**
 * Common type of {@link JSONObject} and {@link JSONArray}; the constants name the kind that
 * {@link JSONFactory#createJSON(int)} builds.
 */
public interface JSON {

    /**
     * A JSON object, {@code {...}}.
     */
    int OBJECT = 0;

    /**
     * A JSON array, {@code [...]}.
     */
    int ARRAY = 1;
}
