package com.fr.json;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class JSONObjectTest {

    @Test
    public void parsesAndPrintsWithMapLikeGetters() {
        JSONObject json = (JSONObject) JSONFactory.createJSON(JSON.OBJECT,
                "{\"data\":{\"mode\":0,\"seed\":\"x\"},\"list\":[1,2.5,null,\"a\\\"b\"]}");

        // Small integers come back as Integer; a missing name gives null, not an exception.
        assertTrue(json.getJSONObject("data").getMap().get("mode") instanceof Integer);
        assertNull(json.getString("absent"));
        assertNull(json.get("absent"));
        assertEquals("", json.optString("absent"));
        assertEquals("{\"mode\":0,\"seed\":\"x\"}", json.getString("data"));
        assertEquals("{\"data\":{\"mode\":0,\"seed\":\"x\"},\"list\":[1,2.5,null,\"a\\\"b\"]}", json.toString());
        assertEquals("[1,\"b\"]", new JSONArray().put(1).put("b").toString());
    }

    @Test
    public void failsWithUncheckedException() {
        try {
            JSONFactory.createJSON(JSON.ARRAY, "{\"a\":1}");
            fail();
        } catch (JSONException expected) {
            // not an array
        }
        try {
            JSONObject.EMPTY.put("a", 1);
            fail();
        } catch (JSONException expected) {
            // the shared empty object stays empty
        }
        assertTrue(JSONObject.EMPTY.isEmpty());
    }
}
