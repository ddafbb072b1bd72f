package com.fr.web.core.cluster;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import java.util.Locale;

/**
 * The HTTP client a node hands requests on to the other nodes with.
 */
public class ClusterRedirectHelper {

    private static final int MAX_CONNECTIONS = 200;

    /**
     * One pooled client for the node. It passes the other node's answer on as it is: redirects are
     * not followed, cookies are not kept and bodies are not decompressed.
     */
    private static final HttpClient CLIENT = HttpClients.custom()
            .setConnectionManager(connectionManager())
            .disableRedirectHandling()
            .disableCookieManagement()
            .disableContentCompression()
            .build();

    private ClusterRedirectHelper() {
    }

    private static PoolingHttpClientConnectionManager connectionManager() {
        PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager();
        manager.setMaxTotal(MAX_CONNECTIONS);
        manager.setDefaultMaxPerRoute(MAX_CONNECTIONS);
        return manager;
    }

    public static HttpClient getHttpClient() {
        return CLIENT;
    }

    /**
     * An empty request of the HTTP method (in any case).
     *
     * @throws IllegalArgumentException for a method HTTP does not have
     */
    public static HttpRequestBase createHttpRequestBase(String method) {
        switch (method.toUpperCase(Locale.ROOT)) {
            case HttpGet.METHOD_NAME:
                return new HttpGet();
            case HttpPost.METHOD_NAME:
                return new HttpPost();
            case HttpPut.METHOD_NAME:
                return new HttpPut();
            case HttpDelete.METHOD_NAME:
                return new HttpDelete();
            case HttpHead.METHOD_NAME:
                return new HttpHead();
            case HttpOptions.METHOD_NAME:
                return new HttpOptions();
            case HttpPatch.METHOD_NAME:
                return new HttpPatch();
            case HttpTrace.METHOD_NAME:
                return new HttpTrace();
            default:
                throw new IllegalArgumentException("Unknown HTTP method " + method);
        }
    }
}
