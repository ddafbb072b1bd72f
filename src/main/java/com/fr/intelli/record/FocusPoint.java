package com.fr.intelli.record;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fr.log.FineLoggerFactory;

import java.util.Map;

/**
 * A record of a notable event of the program: an id, a text, its origin and values as a JSON body.
 */
public class FocusPoint {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private String id;
    private String text;
    private int source;
    private String body;
    private long time;

    /**
     * Values that cannot be written as JSON are logged and leave the body empty.
     */
    public static FocusPoint create(String id, String text, Original original, Map<String, Object> values) {
        FocusPoint point = new FocusPoint();
        point.id = id;
        point.text = text;
        point.source = original.toInt();
        point.time = System.currentTimeMillis();
        if (values != null) {
            try {
                point.body = MAPPER.writeValueAsString(values);
            } catch (JsonProcessingException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return point;
    }

    @Override
    public String toString() {
        return "FocusPoint[" + id + ", " + text + ", source " + source + ", at " + time + ", " + body + "]";
    }
}
