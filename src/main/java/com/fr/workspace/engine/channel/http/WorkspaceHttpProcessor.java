package com.fr.workspace.engine.channel.http;

import com.fr.json.JSONObject;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

import java.util.Map;

/**
 * Builds the HTTP requests to the server's remote design endpoints and reads their replies: the
 * handshakes (JSON replies) and the RPC channel (bytes).
 */
public interface WorkspaceHttpProcessor {

    HttpRequestBase handshakeRequest(String url, Map<String, String> params);

    JSONObject handshakeResponse(CloseableHttpResponse response);

    HttpRequestBase rpcRequest(String url, byte[] content);

    byte[] rpcResponse(CloseableHttpResponse response);
}
