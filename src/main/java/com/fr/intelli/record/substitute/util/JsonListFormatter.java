package com.fr.intelli.record.substitute.util;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

/**
 * Joins log records kept as a JSON array.
 */
public class JsonListFormatter {

    private JsonListFormatter() {
    }

    /**
     * The existing array (empty text for none) with the new records appended: each element of a
     * new array, or a new single object.
     */
    public static String handle(String newData, String existData) {
        JSONArray result = StringUtils.isEmpty(existData) ? new JSONArray() : new JSONArray(existData);
        String data = newData.trim();
        if (data.startsWith("[")) {
            JSONArray added = new JSONArray(data);
            for (int i = 0; i < added.length(); i++) {
                result.put(added.get(i));
            }
        } else {
            result.put(new JSONObject(data));
        }
        return result.toString();
    }
}
