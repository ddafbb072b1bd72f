package com.fr.json;

/**
 * JSON helpers.
 */
public class JSONUtils {

    private JSONUtils() {
    }

    /**
     * Decodes JSON text: an object gives a {@link JSONObject}, an array a {@link JSONArray}, and
     * a bare value its String, Number, Boolean or null. Null text gives null.
     *
     * @throws JSONException if the text is not JSON
     */
    public static Object jsonDecode(String text) {
        if (text == null) {
            return null;
        }
        return JSONCodec.parse(text);
    }
}
