package com.fr.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An ordered list of JSON values; see {@link JSONObject} for the values it holds.
 */
public class JSONArray implements JSON {

    private final List<Object> list = new ArrayList<Object>();

    public JSONArray() {
    }

    /**
     * Parses JSON text, which must hold one array.
     *
     * @throws JSONException if the text is not a JSON array
     */
    public JSONArray(String text) {
        Object value = JSONCodec.parse(text);
        if (!(value instanceof JSONArray)) {
            throw new JSONException("A JSONArray text must start with '['");
        }
        list.addAll(((JSONArray) value).list);
    }

    public static JSONArray create() {
        return new JSONArray();
    }

    /**
     * Appends a value.
     *
     * @return this array, for chained puts
     */
    public JSONArray put(Object value) {
        list.add(value);
        return this;
    }

    public int length() {
        return list.size();
    }

    /**
     * @throws JSONException if the index is out of range
     */
    public Object get(int index) {
        if (index < 0 || index >= list.size()) {
            throw new JSONException("JSONArray[" + index + "] not found.");
        }
        return list.get(index);
    }

    /**
     * @throws JSONException if the index is out of range or the value is not a JSONObject
     */
    public JSONObject getJSONObject(int index) {
        Object value = get(index);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
    }

    /**
     * The value at index if it is a JSONObject, else null (also when out of range).
     */
    public JSONObject optJSONObject(int index) {
        Object value = index < 0 || index >= list.size() ? null : list.get(index);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    /**
     * A new list of the values in which nested arrays become Lists and nested objects become
     * Maps, all the way down.
     */
    public List<Object> toRecurseList() {
        List<Object> result = new ArrayList<Object>(list.size());
        for (Object value : list) {
            result.add(toPlain(value));
        }
        return result;
    }

    private static Object toPlain(Object value) {
        if (value instanceof JSONArray) {
            return ((JSONArray) value).toRecurseList();
        }
        if (value instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> entry : ((JSONObject) value).getMap().entrySet()) {
                map.put(entry.getKey(), toPlain(entry.getValue()));
            }
            return map;
        }
        return value;
    }

    /**
     * A read-only view of the values, for writing.
     */
    List<Object> getList() {
        return Collections.unmodifiableList(list);
    }

    /**
     * The compact JSON text of this array.
     */
    @Override
    public String toString() {
        return JSONCodec.write(this);
    }
}
