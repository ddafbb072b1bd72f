package com.fr.web.utils;

import com.fr.base.ServerConfig;
import com.fr.base.TemplateUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.web.ResourceType;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Helpers of the web layer: request parameters, the client's address and locale, and writing
 * pages, templates and resources to the response.
 */
public class WebUtils {

    private static final String SESSION_ID = "sessionID";
    private static final String FORWARDED_FOR = "X-Forwarded-For";

    /**
     * Content types of the resources written as text, by file extension.
     */
    private static final Map<String, String> TEXT_TYPES = new HashMap<String, String>();
    /**
     * Content types of the resources copied as bytes, by file extension.
     */
    private static final Map<String, String> BINARY_TYPES = new HashMap<String, String>();

    static {
        TEXT_TYPES.put("js", "text/javascript");
        TEXT_TYPES.put("css", "text/css");
        TEXT_TYPES.put("html", "text/html");
        TEXT_TYPES.put("htm", "text/html");
        TEXT_TYPES.put("json", "application/json");
        TEXT_TYPES.put("txt", "text/plain");
        BINARY_TYPES.put("png", "image/png");
        BINARY_TYPES.put("gif", "image/gif");
        BINARY_TYPES.put("jpg", "image/jpeg");
        BINARY_TYPES.put("jpeg", "image/jpeg");
        BINARY_TYPES.put("svg", "image/svg+xml");
        BINARY_TYPES.put("ico", "image/x-icon");
        BINARY_TYPES.put("woff", "font/woff");
        BINARY_TYPES.put("woff2", "font/woff2");
        BINARY_TYPES.put("ttf", "font/ttf");
        BINARY_TYPES.put("eot", "application/vnd.ms-fontobject");
    }

    private WebUtils() {
    }

    /**
     * The value of a request parameter, or null when the request has none.
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String paraName) {
        return req.getParameter(paraName);
    }

    /**
     * Whether the request parameter is "true" (in any case).
     */
    public static boolean getHTTPRequestBoolParameter(HttpServletRequest req, String paraName) {
        return Boolean.parseBoolean(getHTTPRequestParameter(req, paraName));
    }

    /**
     * The locale the client asks for, else the server's.
     */
    public static Locale getLocale(HttpServletRequest req) {
        Locale locale = req.getLocale();
        return locale == null ? Locale.getDefault() : locale;
    }

    /**
     * The query string of the request (without "?"), or null when it has none.
     */
    public static String getQueryString(HttpServletRequest req) {
        return req.getQueryString();
    }

    /**
     * The client's address: the first one a proxy names in X-Forwarded-For, else the address the
     * request came from.
     */
    public static String getIpAddr(HttpServletRequest req) {
        String forwarded = req.getHeader(FORWARDED_FOR);
        if (StringUtils.isNotBlank(forwarded)) {
            String first = forwarded.split(",")[0].trim();
            if (first.length() > 0 && !"unknown".equalsIgnoreCase(first)) {
                return first;
            }
        }
        return req.getRemoteAddr();
    }

    /**
     * The request's parameters (the first value of each), HTML-encoded since they are written
     * into pages, with "sessionID" among them.
     */
    public static Map<String, Object> createSessionIDParameterMap(HttpServletRequest req) {
        Map<String, Object> map = new HashMap<String, Object>();
        Enumeration<String> names = req.getParameterNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            map.put(name, CodeUtils.htmlEncode(req.getParameter(name)));
        }
        if (!map.containsKey(SESSION_ID)) {
            map.put(SESSION_ID, StringUtils.EMPTY);
        }
        return map;
    }

    /**
     * A writer on the response in its character encoding. A response without a content type
     * becomes an HTML page in the server's character set.
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
        if (res.getContentType() == null) {
            res.setContentType("text/html;charset=" + ServerConfig.getInstance().getServerCharset());
        }
        return new PrintWriter(new OutputStreamWriter(res.getOutputStream(), res.getCharacterEncoding()));
    }

    /**
     * Writes a class-path template rendered with the parameters.
     */
    public static void writeOutTemplate(String resource, HttpServletResponse res, Map parameters) throws IOException {
        PrintWriter writer = createPrintWriter(res);
        try {
            TemplateUtils.dealWithTemplate(resource, writer, parameters);
        } finally {
            writer.flush();
            writer.close();
        }
    }

    /**
     * Writes the text as the whole answer.
     */
    public static void printAsString(HttpServletResponse res, String text) throws IOException {
        PrintWriter writer = createPrintWriter(res);
        writer.print(text);
        writer.flush();
        writer.close();
    }

    /**
     * Sets the content type of a resource from the extension of its path: text files are in the
     * server's character set and are {@link ResourceType#FILE}, the others are
     * {@link ResourceType#OTHER}.
     */
    public static ResourceType setResourceContentType(String path, HttpServletResponse res) {
        String name = path.toLowerCase(Locale.ROOT);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        String extension = name.substring(name.lastIndexOf('.') + 1);
        String text = TEXT_TYPES.get(extension);
        if (text != null) {
            res.setContentType(text + ";charset=" + ServerConfig.getInstance().getServerCharset());
            return ResourceType.FILE;
        }
        String binary = BINARY_TYPES.get(extension);
        res.setContentType(binary == null ? "application/octet-stream" : binary);
        return ResourceType.OTHER;
    }

    /**
     * Whether a resource path may not be served: an empty path, one that climbs out of its
     * folder ("..") or one into WEB-INF, where the workspace lies.
     */
    public static boolean invalidResourcePath(String path) {
        if (StringUtils.isEmpty(path)) {
            return true;
        }
        String normal = path.replace('\\', '/');
        return normal.contains("..") || normal.toUpperCase(Locale.ROOT).contains("WEB-INF");
    }
}
