/*
 * Sends HTTP(S) requests to a remote design server under host + "/remote/design", using Apache
 * HttpClient over one connection pool that the constructor builds. Over HTTPS, that pool trusts
 * either the JVM defaults or a keystore loaded from certPath. get() first probes "/check" and
 * "/version" to learn what the server supports, then picks the URL and the request builder to
 * match. request() sends RPC bytes to "/channel". The processor taken at construction shapes every
 * request and parses every response, execute() accepts only status 200, and close() shuts the
 * shared pool down.
 */
package com.fr.workspace.engine.channel.http;

import com.fr.general.ComparatorUtils;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.json.JSONObject;
import com.fr.license.exception.RegistEditionException;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.SSLContexts;
import com.fr.workspace.engine.exception.WorkspaceConnectionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public class WorkspaceHttpConnector {
    /**
     * Read once, when the class loads, so later changes to the system property have no effect;
     * when true, HTTPS connections skip hostname matching but still check the certificate chain.
     */
    private static boolean skipHostnameVerifier = isSkipHostnameVerifier();

    /**
     * Boolean.parseBoolean yields true only for "true" in any case, so a missing property gives
     * false; the catch covers getProperty itself throwing.
     */
    public static boolean isSkipHostnameVerifier() {
        try {
            return Boolean.parseBoolean(System.getProperty("fine.remote.design.skipHostnameVerifier"));
        } catch (Throwable ignore) {
            return false;
        }
    }

    private static final Pattern HTTPS_PATTERN = Pattern.compile("^(?i)https(.*?)");

    private final String host;
    private final String certPath;
    private final String certSecretKey;
    private final PoolingHttpClientConnectionManager pool;
    private final WorkspaceHttpProcessor processor;

    /**
     * maxTotal caps pooled connections across all routes and each route is capped at 20, so
     * requests built from this one host are effectively limited to the smaller of the two.
     */
    public WorkspaceHttpConnector(String host, String certPath, String certSecretKey, int maxTotal) throws Exception {
        this.processor = WorkspaceHttpContext.getProcessor();
        this.host = host;
        this.certPath = certPath;
        this.certSecretKey = certSecretKey;
        this.pool = initConnectionPool(maxTotal);
    }

    private PoolingHttpClientConnectionManager initConnectionPool(int maxTotal) throws Exception {
        // A keystore that fails to load surfaces here, so the constructor throws and no connector
        // is created.
        SSLConnectionSocketFactory sslContextFactory = getSSLConnectionSocketFactory();
        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("https", sslContextFactory)
                .register("http", new PlainConnectionSocketFactory())
                .build();
        PoolingHttpClientConnectionManager connectionPool = new PoolingHttpClientConnectionManager(registry);
        connectionPool.setMaxTotal(maxTotal);
        connectionPool.setDefaultMaxPerRoute(20);

        return connectionPool;
    }

    private SSLConnectionSocketFactory getSSLConnectionSocketFactory() throws Exception {
        if (skipHostnameVerifier) {
            return new SSLConnectionSocketFactory(getSSLContext(), NoopHostnameVerifier.INSTANCE);
        } else {
            return new SSLConnectionSocketFactory(getSSLContext());
        }
    }

    private SSLContext getSSLContext() throws Exception {
        if (isDefaultSSL(host, certPath, certSecretKey)) {
            return SSLContexts.createDefault();
        } else {
            try {
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                try (FileInputStream fis = new FileInputStream(new File(certPath))) {
                    // The secret is the keystore password; a wrong one or a missing file throws,
                    // and the exception is logged and rethrown.
                    keyStore.load(fis, certSecretKey.toCharArray());
                }

                SSLContextBuilder contextBuilder = SSLContexts.custom();
                // The keystore serves only as trust material, not as a client key; with a null
                // strategy, server certificates must chain to entries in it.
                contextBuilder.loadTrustMaterial(keyStore, null);
                return contextBuilder.build();
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                throw e;
            }
        }
    }

    private boolean isDefaultSSL(String host, String certPath, String certSecretKey) {
        return StringUtils.isBlank(host)
                || !HTTPS_PATTERN.matcher(host).matches()
                || StringUtils.isBlank(certPath)
                || StringUtils.isBlank(certSecretKey);
    }

    /**
     * Each call builds a new client over the shared pool, so connections are reused across calls;
     * the retry handler repeats requests that fail with I/O errors it deems recoverable, up to
     * three times.
     */
    private CloseableHttpClient getClient() {
        return HttpClients.custom()
                .setConnectionManager(pool)
                .setRetryHandler(new DefaultHttpRequestRetryHandler())
                .build();
    }

    public JSONObject get(String path) {
        return get(path, Collections.<String, String>emptyMap());
    }

    public JSONObject get(String path, Map<String, String> paramMap) {
        return compatibleGet(path, paramMap);
    }


    /**
     * Every call makes two probe round trips before the real request. Only RegistEditionException
     * escapes unchanged; any other failure, including a WorkspaceConnectionException from execute,
     * is logged and leaves resp empty, so callers get either a non-empty JSON object or a generic
     * WorkspaceConnectionException.
     */
    private JSONObject compatibleGet(String path, Map<String, String> paramMap) {
        JSONObject resp = JSONObject.EMPTY;
        CloseableHttpResponse response = null;
        boolean isRemoteDesignV2 = supportCheck("/check");
        boolean isRemoteTokenV2 = supportCheck("/version");
        final String url = generateUrl(path, isRemoteDesignV2);
        try {
            HttpRequestBase request;
            // The default processor builds a plain GET only when the server lacks the "/version"
            // endpoint; a custom processor, or a server that answers "/version", goes through
            // handshakeRequest.
            if (isDefaultProcessor() && !isRemoteTokenV2) {
                request = ((FineWorkspaceHttpProcessor) processor).generateHttpGet(url, paramMap);
            } else {
                request = processor.handshakeRequest(url, paramMap);
            }
            response = execute(request);
            resp = processor.handshakeResponse(response);
        } catch (RegistEditionException e) {
            throw e;
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            ResourceIOUtils.close(response);
        }
        // Empty covers both a failed call and a server that answered with an empty object.
        if (resp.isEmpty()) {
            throw new WorkspaceConnectionException("remote design connect failure");
        }
        return resp;
    }

    private String generateUrl(String path, boolean isRemoteDesignV2) {
        String url;
        if (isRemoteDesignV2 && ComparatorUtils.equals(path, "/token") && isDefaultProcessor()) {
            url = host + "/remote/design" + "/verify";
        } else {
            url = host + "/remote/design" + path;
        }
        return url;
    }

    /**
     * Returns true only when the probe returns status 200 and the response carries a non-empty
     * "data" value.
     */
    private boolean supportCheck(String path) {
        boolean isRemoteDesignV2 = true;
        JSONObject resp = JSONObject.EMPTY;
        CloseableHttpResponse response = null;
        try {
            final String url = host + "/remote/design" + path;
            response = execute(processor.handshakeRequest(url, Collections.<String, String>emptyMap()));
            resp = processor.handshakeResponse(response);
        } catch (Throwable e) {
            // 请求失败时记录日志, 并视为不支持该接口
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            isRemoteDesignV2 = false;
        } finally {
            ResourceIOUtils.close(response);
        }
        // Also reached after a failure, when resp is still EMPTY.
        if (StringUtils.isEmpty(resp.getString("data"))) {
            isRemoteDesignV2 = false;
        }
        return isRemoteDesignV2;
    }

    private boolean isDefaultProcessor() {
        return processor instanceof FineWorkspaceHttpProcessor;
    }

    /**
     * A WorkspaceConnectionException from execute or the processor propagates, while every other
     * failure is logged and returns a zero-length array, so callers can tell a lost connection
     * from other errors.
     */
    public byte[] request(byte[] bytes) {
        CloseableHttpResponse response = null;
        try {
            final String url = host + "/remote/design" + "/channel";
            response = execute(processor.rpcRequest(url, bytes));
            return processor.rpcResponse(response);
        } catch (WorkspaceConnectionException e) {
            throw e;
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return new byte[0];
        } finally {
            ResourceIOUtils.close(response);
        }
    }

    /**
     * The local host is the request URI's authority (host:port) and appears only in error
     * messages. On status 200 the caller owns the open response, and every caller here closes it
     * in finally. UnknownHostException is wrapped, and other IOExceptions propagate unchanged.
     */
    private CloseableHttpResponse execute(HttpRequestBase httpRequest) throws IOException {
        final String host = httpRequest.getURI().getAuthority();
        final CloseableHttpClient client = getClient();
        try {
            final CloseableHttpResponse response = client.execute(httpRequest);
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                return response;
            }
            // A non-200 response is closed, so its pooled connection goes back to the pool.
            ResourceIOUtils.close(response);
            throw new WorkspaceConnectionException("Response " + response.getStatusLine().toString() + " by " + host);
        } catch (UnknownHostException ex) {
            throw new WorkspaceConnectionException("UnknownHost " + host, ex);
        }
    }

    /**
     * Shuts the pool down together with its connections; every client built by getClient uses this
     * pool.
     */
    public void close() {
        pool.close();
    }
}
