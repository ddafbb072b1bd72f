/*
 * Forwards an incoming servlet request to another node with Apache HttpClient and copies the
 * node's answer back. redirect builds a request of the same method with timeouts from
 * ClusterRedirectConfig and copies every header except Content-Length and Transfer-Encoding. It
 * maps the local URI onto remoteAddress, attaches either the raw body or a form body rebuilt from
 * parameters, and adds a DestinationNode header when the request carries that attribute. The
 * request runs on the client from ClusterRedirectHelper. translateHttpResponse writes a returned
 * response's status, headers and body into the servlet response, then releases the remote entity.
 */
package com.fr.web.core.cluster;

import com.fr.general.IOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import com.fr.web.core.config.ClusterRedirectConfig;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpClientHandler {
    /**
     * hasServlet selects which servlet prefix is stripped from the local URI before the URI is
     * appended to remoteAddress.
     */
    public HttpResponse redirect(String remoteAddress, HttpServletRequest httpRequest, boolean hasServlet) throws Exception {
        HttpClient httpClient = ClusterRedirectHelper.getHttpClient();
        HttpRequestBase httpUriRequest = this.getHttpRequest(httpRequest);
        this.parseHttpRequest(httpUriRequest, remoteAddress, httpRequest, hasServlet);
        if (FineLoggerFactory.getLogger().isDebugEnabled()) {
            FineLoggerFactory.getLogger().debug("[Cluster] try redirect: " + httpUriRequest.getRequestLine());
        }

        // Connection and timeout errors from execute propagate to the caller; the returned
        // response keeps its entity open until it is consumed, as translateHttpResponse does.
        return httpClient.execute(httpUriRequest);
    }

    public void translateHttpResponse(HttpResponse httpResponse, HttpServletResponse httpServletResponse) throws Exception {
        httpServletResponse.setStatus(httpResponse.getStatusLine().getStatusCode());
        Header[] headers = httpResponse.getAllHeaders();
        int headerCount = headers.length;

        for(int i = 0; i < headerCount; ++i) {
            Header header = headers[i];
            // Only the exact pair Transfer-Encoding: chunked is dropped, because HttpClient has
            // already removed the chunk framing from the body copied below; any other value or
            // letter case is copied as is.
            if (!header.getName().equals("Transfer-Encoding") || !header.getValue().equals("chunked")) {
                httpServletResponse.setHeader(header.getName(), header.getValue());
            }
        }

        try {
            if (httpResponse.getEntity() != null) {
                // The body is streamed rather than buffered, and Content-Length is set from the
                // number of bytes actually copied.
                int count = this.writeOut(httpResponse, httpServletResponse);
                httpServletResponse.setHeader("Content-Length", String.valueOf(count));
            }
        } finally {
            // Runs even when copying fails: the buffer is flushed, and EntityUtils.consume drains
            // and closes the remote entity so its connection can be reused.
            httpServletResponse.flushBuffer();
            EntityUtils.consume(httpResponse.getEntity());
        }

    }

    /**
     * Copies the entity through a 4096-byte buffer and returns the total byte count; 10000 bytes
     * could arrive as 4096 + 4096 + 1808. Both streams are closed in the manner of
     * try-with-resources, the servlet output stream included. A close failure after an earlier
     * error is attached to that error as suppressed instead of replacing it.
     */
    private int writeOut(HttpResponse httpResponse, HttpServletResponse httpServletResponse) throws IOException {
        HttpEntity entity = httpResponse.getEntity();
        int count = 0;
        OutputStream outputStream = httpServletResponse.getOutputStream();
        Throwable outputError = null;

        try {
            InputStream inputStream = entity.getContent();
            Throwable inputError = null;

            try {
                byte[] bytes = new byte[4096];

                int read;
                while((read = inputStream.read(bytes)) != -1) {
                    count += read;
                    outputStream.write(bytes, 0, read);
                }
            } catch (Throwable e) {
                inputError = e;
                throw e;
            } finally {
                if (inputStream != null) {
                    if (inputError != null) {
                        try {
                            inputStream.close();
                        } catch (Throwable closeError) {
                            inputError.addSuppressed(closeError);
                        }
                    } else {
                        inputStream.close();
                    }
                }

            }
        } catch (Throwable e) {
            outputError = e;
            throw e;
        } finally {
            if (outputStream != null) {
                if (outputError != null) {
                    try {
                        outputStream.close();
                    } catch (Throwable closeError) {
                        outputError.addSuppressed(closeError);
                    }
                } else {
                    outputStream.close();
                }
            }

        }

        return count;
    }

    private HttpRequestBase getHttpRequest(HttpServletRequest httpRequest) {
        // The helper chooses the HttpClient request class from the servlet method name. The
        // timeout config is rebuilt on each call, so config changes apply to the next forward.
        HttpRequestBase httpRequestBase = ClusterRedirectHelper.createHttpRequestBase(httpRequest.getMethod());
        httpRequestBase.setConfig(this.getRequestConfig());
        return httpRequestBase;
    }

    private void parseHttpRequest(HttpRequestBase httpUriRequest, String remoteAddress, HttpServletRequest httpRequest, boolean hasServlet) throws Exception {
        this.parseHeaders(httpUriRequest, httpRequest);
        // Form posts are rebuilt from the parameter map, because reading parameters empties the
        // servlet input stream; their query string is also left off the URI since those parameters
        // are already in the body. A method without a body (a GET with a form body) keeps its query.
        if (httpUriRequest instanceof HttpEntityEnclosingRequest && this.isNeedToParseBodyUsingParameters(httpRequest)) {
            this.parseParams(remoteAddress, httpUriRequest, httpRequest, false, hasServlet);
            this.parseBodyUsingParameters(httpUriRequest, httpRequest);
        } else {
            this.parseParams(remoteAddress, httpUriRequest, httpRequest, true, hasServlet);
            this.parseBody(httpUriRequest, httpRequest);
        }

        // Passes on the target node stored earlier as a request attribute, when one is set.
        Object destinationNode = httpRequest.getAttribute("DestinationNode");
        if (StringUtils.isNotEmpty((String)destinationNode)) {
            httpUriRequest.setHeader("DestinationNode", (String)destinationNode);
        }

    }

    private void parseParams(String remoteAddress, HttpRequestBase httpUriRequest, HttpServletRequest httpRequest, boolean hasQuery, boolean hasServlet) throws Exception {
        String url = httpRequest.getRequestURI();
        String prefix = ClusterStatusHelper.getServletPath(hasServlet);
        if (url.startsWith(prefix)) {
            url = url.substring(prefix.length());
        }

        String reqUrl = remoteAddress + url;
        if (hasQuery) {
            String query = WebUtils.getQueryString(httpRequest);
            // "?" is appended only before a query.
            if (StringUtils.isNotEmpty(query)) {
                reqUrl = reqUrl + "?" + query;
            }
        }

        httpUriRequest.setURI(new URI(reqUrl));
    }

    private void parseBody(HttpRequestBase httpUriRequest, HttpServletRequest httpRequest) throws Exception {
        if (httpUriRequest instanceof HttpEntityEnclosingRequest) {
            // The whole body is read into memory; a method without an entity, such as GET,
            // forwards no body.
            byte[] bytes = IOUtils.inputStream2Bytes(httpRequest.getInputStream());
            ByteArrayEntity entity = new ByteArrayEntity(bytes);
            ((HttpEntityEnclosingRequest)httpUriRequest).setEntity(entity);
        }

    }

    /**
     * Each value of a multi-valued parameter becomes its own pair, so a=1&a=2 is sent as two
     * entries, and the body is always encoded as UTF-8. The servlet parameter map holds
     * query-string parameters as well as posted ones.
     */
    private void parseBodyUsingParameters(HttpRequestBase httpUriRequest, HttpServletRequest httpRequest) throws Exception {
        List<NameValuePair> nameValuePairs = new ArrayList();
        Iterator iterator = httpRequest.getParameterMap().entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, String[]> entry = (Map.Entry)iterator.next();
            String[] values = entry.getValue();
            int valueCount = values.length;

            for(int i = 0; i < valueCount; ++i) {
                String value = values[i];
                nameValuePairs.add(new BasicNameValuePair(entry.getKey(), value));
            }
        }

        HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        ((HttpEntityEnclosingRequest)httpUriRequest).setEntity(entity);
    }

    private void parseHeaders(HttpUriRequest httpUriRequest, HttpServletRequest httpRequest) {
        Enumeration headerNames = httpRequest.getHeaderNames();

        while(headerNames.hasMoreElements()) {
            String headerName = (String)headerNames.nextElement();
            // Content-Length and Transfer-Encoding are skipped because the client sets them for
            // the new entity; a copied value could disagree with the re-encoded form body.
            if (this.validHeaderName(headerName)) {
                httpUriRequest.addHeader(headerName, httpRequest.getHeader(headerName));
            }
        }

    }

    private boolean validHeaderName(String headerName) {
        // Matched case-insensitively, as HTTP header names are.
        return !headerName.equalsIgnoreCase("content-length") && !headerName.equalsIgnoreCase("transfer-encoding");
    }

    private boolean isNeedToParseBodyUsingParameters(HttpServletRequest httpRequest) {
        // getContentLength returns -1 when the length is unknown, so a form post of unknown length
        // is forwarded as raw bytes instead of being rebuilt; an empty form body also takes the
        // raw path.
        boolean isFormRequest = httpRequest.getContentType() != null && httpRequest.getContentType().contains("x-www-form-urlencoded");
        return httpRequest.getContentLength() > 0 && isFormRequest;
    }

    private RequestConfig getRequestConfig() {
        // All three timeouts are in milliseconds, as RequestConfig expects: waiting for a pooled
        // connection, opening the connection, and waiting for data on the socket.
        return RequestConfig.custom().setConnectionRequestTimeout(ClusterRedirectConfig.getInstance().getConnectionRequestTimeout()).setSocketTimeout(ClusterRedirectConfig.getInstance().getSocketTimeout()).setConnectTimeout(ClusterRedirectConfig.getInstance().getConnectionTimeout()).build();
    }
}
