package com.fr.json;

/**
 * Builds empty or parsed JSON objects and arrays by kind.
 */
public class JSONFactory {

    private JSONFactory() {
    }

    /**
     * An empty JSON object or array.
     *
     * @param type {@link JSON#OBJECT} or {@link JSON#ARRAY}
     */
    public static JSON createJSON(int type) {
        switch (type) {
            case JSON.OBJECT:
                return new JSONObject();
            case JSON.ARRAY:
                return new JSONArray();
            default:
                throw new IllegalArgumentException("Unknown JSON type: " + type);
        }
    }

    /**
     * Parses text as a JSON object or array. Null text gives null; text that is not JSON of the
     * asked kind throws {@link JSONException}.
     *
     * @param type {@link JSON#OBJECT} or {@link JSON#ARRAY}
     * @param text JSON text
     */
    public static JSON createJSON(int type, String text) {
        if (text == null) {
            return null;
        }
        switch (type) {
            case JSON.OBJECT:
                return new JSONObject(text);
            case JSON.ARRAY:
                return new JSONArray(text);
            default:
                throw new IllegalArgumentException("Unknown JSON type: " + type);
        }
    }
}
