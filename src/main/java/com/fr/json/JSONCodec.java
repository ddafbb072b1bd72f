package com.fr.json;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.json.JsonReadFeature;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Map;

/**
 * Reads JSON text into {@link JSONObject}, {@link JSONArray} and plain values, and writes them
 * back, on the Jackson streaming API.
 * <p>
 * Reading accepts single-quoted strings and unquoted field names; integers become Integer, Long
 * or BigInteger by size, other numbers Double, and {@code null} a Java null. Writing turns maps
 * into objects, collections and arrays into arrays, numbers and booleans into themselves,
 * non-finite numbers into null and anything else into the string of its toString.
 */
final class JSONCodec {

    private static final JsonFactory FACTORY = JsonFactory.builder()
            .enable(JsonReadFeature.ALLOW_SINGLE_QUOTES)
            .enable(JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES)
            .build();

    private JSONCodec() {
    }

    /**
     * Parses one JSON value; text after it is an error.
     */
    static Object parse(String text) {
        try (JsonParser parser = FACTORY.createParser(text)) {
            JsonToken token = parser.nextToken();
            if (token == null) {
                throw new JSONException("No JSON value in the text");
            }
            Object value = readValue(parser, token);
            if (parser.nextToken() != null) {
                throw new JSONException("Unexpected text after the JSON value at " + parser.currentLocation());
            }
            return value;
        } catch (IOException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    private static Object readValue(JsonParser parser, JsonToken token) throws IOException {
        switch (token) {
            case START_OBJECT:
                JSONObject object = new JSONObject();
                while ((token = parser.nextToken()) == JsonToken.FIELD_NAME) {
                    String name = parser.currentName();
                    object.put(name, readValue(parser, parser.nextToken()));
                }
                return object;
            case START_ARRAY:
                JSONArray array = new JSONArray();
                while ((token = parser.nextToken()) != JsonToken.END_ARRAY) {
                    array.put(readValue(parser, token));
                }
                return array;
            case VALUE_STRING:
                return parser.getText();
            case VALUE_NUMBER_INT:
            case VALUE_NUMBER_FLOAT:
                return parser.getNumberValue();
            case VALUE_TRUE:
                return Boolean.TRUE;
            case VALUE_FALSE:
                return Boolean.FALSE;
            case VALUE_NULL:
                return null;
            default:
                throw new JSONException("Unexpected JSON token " + token + " at " + parser.currentLocation());
        }
    }

    /**
     * The JSON text of a value.
     */
    static String write(Object value) {
        StringWriter out = new StringWriter();
        try (JsonGenerator generator = FACTORY.createGenerator(out)) {
            writeValue(generator, value);
        } catch (IOException e) {
            throw new JSONException(e.getMessage(), e);
        }
        return out.toString();
    }

    private static void writeValue(JsonGenerator out, Object value) throws IOException {
        if (value == null) {
            out.writeNull();
        } else if (value instanceof JSONObject) {
            writeMap(out, ((JSONObject) value).getMap());
        } else if (value instanceof JSONArray) {
            writeCollection(out, ((JSONArray) value).getList());
        } else if (value instanceof Map) {
            writeMap(out, (Map<?, ?>) value);
        } else if (value instanceof Collection) {
            writeCollection(out, (Collection<?>) value);
        } else if (value.getClass().isArray()) {
            out.writeStartArray();
            for (int i = 0, len = Array.getLength(value); i < len; i++) {
                writeValue(out, Array.get(value, i));
            }
            out.writeEndArray();
        } else if (value instanceof Boolean) {
            out.writeBoolean((Boolean) value);
        } else if (value instanceof Number) {
            writeNumber(out, (Number) value);
        } else {
            out.writeString(value.toString());
        }
    }

    private static void writeMap(JsonGenerator out, Map<?, ?> map) throws IOException {
        out.writeStartObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            out.writeFieldName(String.valueOf(entry.getKey()));
            writeValue(out, entry.getValue());
        }
        out.writeEndObject();
    }

    private static void writeCollection(JsonGenerator out, Collection<?> list) throws IOException {
        out.writeStartArray();
        for (Object item : list) {
            writeValue(out, item);
        }
        out.writeEndArray();
    }

    private static void writeNumber(JsonGenerator out, Number number) throws IOException {
        if (number instanceof Integer || number instanceof Long || number instanceof Short || number instanceof Byte) {
            out.writeNumber(number.longValue());
        } else if (number instanceof Double || number instanceof Float) {
            double d = number.doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                out.writeNull();
            } else if (number instanceof Float) {
                out.writeNumber(number.floatValue());
            } else {
                out.writeNumber(d);
            }
        } else if (number instanceof BigInteger) {
            out.writeNumber((BigInteger) number);
        } else if (number instanceof BigDecimal) {
            out.writeNumber((BigDecimal) number);
        } else {
            // Other Number types (atomic counters and the like) keep their own decimal text.
            out.writeNumber(number.toString());
        }
    }
}
