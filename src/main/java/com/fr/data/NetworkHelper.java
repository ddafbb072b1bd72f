package com.fr.data;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * Reading the parameters of a request and writing a reply.
 */
public class NetworkHelper {

    private NetworkHelper() {
    }

    /**
     * The value of the first of the named parameters that the request has, or null.
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String... names) {
        for (String name : names) {
            String value = req.getParameter(name);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * The parameter as an int, or the default when it is missing or not a whole number.
     */
    public static int getHTTPRequestIntParameter(HttpServletRequest req, String name, int defaultValue) {
        String value = req.getParameter(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A writer of the reply's body as UTF-8 text.
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
        res.setCharacterEncoding(StandardCharsets.UTF_8.name());
        res.setContentType("text/html;charset=UTF-8");
        return new PrintWriter(new OutputStreamWriter(res.getOutputStream(), StandardCharsets.UTF_8));
    }
}
