package com.fr.json;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An ordered map of names to JSON values: strings, numbers, booleans, nulls, {@link JSONObject}s
 * and {@link JSONArray}s, or any other object, which is written as the string of its toString.
 * <p>
 * The plain getters are lenient like a map: {@link #get(String)} and {@link #getString(String)}
 * give null for a missing name. The typed getters {@link #getJSONObject(String)} and
 * {@link #getJSONArray(String)} throw {@link JSONException}; the opt getters give a default.
 */
public class JSONObject implements JSON {

    /**
     * A shared empty object. It is read-only: put throws {@link JSONException}.
     */
    public static final JSONObject EMPTY = new JSONObject(true);

    private final Map<String, Object> map = new LinkedHashMap<String, Object>();

    private final boolean readOnly;

    public JSONObject() {
        this(false);
    }

    private JSONObject(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Parses JSON text, which must hold one object.
     *
     * @throws JSONException if the text is not a JSON object
     */
    public JSONObject(String text) {
        this(false);
        Object value = JSONCodec.parse(text);
        if (!(value instanceof JSONObject)) {
            throw new JSONException("A JSONObject text must begin with '{'");
        }
        map.putAll(((JSONObject) value).map);
    }

    public static JSONObject create() {
        return new JSONObject();
    }

    /**
     * Sets a value; a null value is kept and written as JSON null.
     *
     * @return this object, for chained puts
     */
    public JSONObject put(String key, Object value) {
        if (key == null) {
            throw new JSONException("Null key.");
        }
        if (readOnly) {
            throw new JSONException("JSONObject.EMPTY is read-only.");
        }
        map.put(key, value);
        return this;
    }

    /**
     * The value of a name, or null when it is missing.
     */
    public Object get(String key) {
        return map.get(key);
    }

    /**
     * Same as {@link #get(String)}.
     */
    public Object opt(String key) {
        return map.get(key);
    }

    public boolean has(String key) {
        return map.containsKey(key);
    }

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    /**
     * The value as text (objects and arrays as their JSON text), or null when missing or null.
     */
    public String getString(String key) {
        return getString(key, null);
    }

    /**
     * The value as text, or defaultValue when missing or null.
     */
    public String getString(String key, String defaultValue) {
        Object value = map.get(key);
        return value == null ? defaultValue : value.toString();
    }

    /**
     * The value as text, or an empty string when missing or null.
     */
    public String optString(String key) {
        return getString(key, "");
    }

    /**
     * The value as an int: numbers are truncated and numeric strings parsed; anything else is 0.
     */
    public int optInt(String key) {
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        double d = parseDouble(value);
        return Double.isNaN(d) ? 0 : (int) d;
    }

    /**
     * The value as a double: numbers and numeric strings; anything else is NaN.
     */
    public double optDouble(String key) {
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return parseDouble(value);
    }

    private static double parseDouble(Object value) {
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }
        return Double.NaN;
    }

    /**
     * @throws JSONException if the value is missing or not a JSONObject
     */
    public JSONObject getJSONObject(String key) {
        Object value = map.get(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONObject.");
    }

    /**
     * @throws JSONException if the value is missing or not a JSONArray
     */
    public JSONArray getJSONArray(String key) {
        Object value = map.get(key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONArray.");
    }

    /**
     * The value if it is a JSONObject, else null.
     */
    public JSONObject optJSONObject(String key) {
        Object value = map.get(key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    /**
     * The value if it is a JSONArray, else null.
     */
    public JSONArray optJSONArray(String key) {
        Object value = map.get(key);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    /**
     * A read-only view of the names and values, in insertion order. Nested objects and arrays
     * stay JSONObject and JSONArray.
     */
    public Map<String, Object> getMap() {
        return Collections.unmodifiableMap(map);
    }

    private static String quote(String key) {
        return JSONCodec.write(key);
    }

    /**
     * The compact JSON text of this object.
     */
    @Override
    public String toString() {
        return JSONCodec.write(this);
    }
}
