package com.fr.json.revise;

import com.fr.json.JSONArray;

/**
 * Encodes plain Java values as JSON text.
 */
public class EmbedJson {

    private EmbedJson() {
    }

    /**
     * The JSON text of a value: null, strings, numbers and booleans as themselves, maps as
     * objects, collections and arrays as arrays, JSONObject and JSONArray as their text, and
     * any other object as the string of its toString.
     */
    public static String encode(Object value) {
        // A one-element array carries the value through the JSON writer; its brackets are cut.
        String text = new JSONArray().put(value).toString();
        return text.substring(1, text.length() - 1);
    }
}
