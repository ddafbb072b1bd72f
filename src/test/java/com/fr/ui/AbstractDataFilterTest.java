package com.fr.ui;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import org.junit.Test;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class AbstractDataFilterTest {

    /**
     * Three entries; a page of those whose text matches the filter.
     */
    private static class ThreeEntries extends AbstractDataFilter {
        @Override
        public JSONArray getJSONData() {
            return new JSONArray()
                    .put(JSONObject.create().put("value", "a").put("text", "one"))
                    .put(JSONObject.create().put("value", "b").put("text", "two"))
                    .put(JSONObject.create().put("value", "c").put("text", "three"));
        }

        @Override
        public void filterAndPut(JSONArray results, JSONArray array, HttpServletRequest req) {
            int matched = 0;
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                if (isMatch(entry.optString("text"), filter) && matched++ >= start && results.length() < limit) {
                    results.put(entry);
                }
            }
        }
    }

    private static String process(String... params) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(AbstractDataFilterTest.class.getClassLoader(),
                new Class[]{HttpServletRequest.class},
                (proxy, method, args) -> "getParameter".equals(method.getName()) ? map.get((String) args[0]) : null);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ServletOutputStream out = new ServletOutputStream() {
            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setWriteListener(WriteListener writeListener) {
            }

            @Override
            public void write(int b) {
                body.write(b);
            }
        };
        HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(AbstractDataFilterTest.class.getClassLoader(),
                new Class[]{HttpServletResponse.class},
                (proxy, method, args) -> "getOutputStream".equals(method.getName()) ? out : null);
        new ThreeEntries().process(req, res);
        return new String(body.toByteArray(), StandardCharsets.UTF_8).trim();
    }

    @Test
    public void processAnswersThePageAndTheTextOfAValue() throws Exception {
        assertEquals("[{\"value\":\"b\",\"text\":\"two\"}]", process("startIndex", "1", "limitIndex", "1"));
        assertEquals("[{\"value\":\"c\",\"text\":\"three\"}]", process("startIndex", "1", "limitIndex", "5", "filter", "t"));
        assertEquals("{\"value\":\"two\"}", process("__value__", "b"));
        assertEquals("{\"value\":\"c\"}", process("__text__", "three"));
        assertEquals("{}", process("__value__", "z"));
    }
}
