package com.fr.web;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet requests and responses for the tests, as the container would hand them over.
 */
public final class FakeHttp {

    private FakeHttp() {
    }

    /**
     * A request; the headers are looked up in any case, the parameters are those of the query
     * (or of the form body, as the container parses them).
     */
    public static HttpServletRequest request(final String method, final String uri, final String query,
                                             Map<String, String> headers, final byte[] body,
                                             final Map<String, String[]> parameters) {
        final Map<String, String> h = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        h.putAll(headers);
        final ByteArrayInputStream in = new ByteArrayInputStream(body);
        final ServletInputStream input = new ServletInputStream() {
            @Override
            public int read() {
                return in.read();
            }

            @Override
            public boolean isFinished() {
                return in.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
            }
        };
        return (HttpServletRequest) Proxy.newProxyInstance(FakeHttp.class.getClassLoader(), new Class[]{HttpServletRequest.class},
                (proxy, m, args) -> {
                    switch (m.getName()) {
                        case "getMethod":
                            return method;
                        case "getRequestURI":
                            return uri;
                        case "getQueryString":
                            return query;
                        case "getHeader":
                            return h.get((String) args[0]);
                        case "getHeaderNames":
                            return Collections.enumeration(h.keySet());
                        case "getContentType":
                            return h.get("Content-Type");
                        case "getContentLength":
                            return h.containsKey("Content-Length") ? Integer.parseInt(h.get("Content-Length")) : -1;
                        case "getInputStream":
                            return input;
                        case "getParameterMap":
                            return parameters;
                        case "getParameter":
                            String[] values = parameters.get((String) args[0]);
                            return values == null ? null : values[0];
                        case "getParameterNames":
                            return Collections.enumeration(parameters.keySet());
                        case "getLocale":
                            return java.util.Locale.US;
                        default:
                            return null;
                    }
                });
    }

    public static HttpServletRequest get(Map<String, String[]> parameters) {
        return request("GET", "/", null, Collections.<String, String>emptyMap(), new byte[0], parameters);
    }

    /**
     * A response that keeps its status, headers and body.
     */
    public static final class Response {

        public int status = 200;
        public final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        public final ByteArrayOutputStream body = new ByteArrayOutputStream();

        public HttpServletResponse proxy() {
            final ServletOutputStream out = new ServletOutputStream() {
                @Override
                public void write(int b) {
                    body.write(b);
                }

                @Override
                public boolean isReady() {
                    return true;
                }

                @Override
                public void setWriteListener(WriteListener writeListener) {
                }
            };
            return (HttpServletResponse) Proxy.newProxyInstance(FakeHttp.class.getClassLoader(), new Class[]{HttpServletResponse.class},
                    (proxy, m, args) -> {
                        switch (m.getName()) {
                            case "setStatus":
                                status = (Integer) args[0];
                                return null;
                            case "setHeader":
                                headers.put((String) args[0], (String) args[1]);
                                return null;
                            case "setContentType":
                                headers.put("Content-Type", (String) args[0]);
                                return null;
                            case "getContentType":
                                return headers.get("Content-Type");
                            case "getCharacterEncoding":
                                return "UTF-8";
                            case "getOutputStream":
                                return out;
                            default:
                                return null;
                        }
                    });
        }
    }
}
