package com.fr.web.core.cluster;

import com.fr.general.IOUtils;
import com.fr.web.FakeHttp;
import com.sun.net.httpserver.HttpServer;
import org.apache.http.HttpResponse;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import static org.junit.Assert.assertEquals;

public class HttpClientHandlerTest {

    private HttpServer peer;
    private String remote;

    @Before
    public void peer() throws Exception {
        // answers 201 with a header of its own and, as the body, what it received
        peer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        peer.createContext("/", exchange -> {
            byte[] body = IOUtils.inputStream2Bytes(exchange.getRequestBody());
            String seen = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("X-Client") + " " + new String(body, StandardCharsets.UTF_8);
            byte[] answer = seen.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Peer", "yes");
            exchange.sendResponseHeaders(201, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        peer.start();
        remote = "http://127.0.0.1:" + peer.getAddress().getPort() + "/peer";
    }

    @After
    public void stop() {
        peer.stop(0);
    }

    private FakeHttp.Response replay(HttpServletRequest request) throws Exception {
        HttpClientHandler handler = new HttpClientHandler();
        HttpResponse response = handler.redirect(remote, request, true);
        FakeHttp.Response res = new FakeHttp.Response();
        handler.translateHttpResponse(response, res.proxy());
        return res;
    }

    private static HttpServletRequest request(String method, String query, String type, String body, Map<String, String[]> form) {
        Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("X-Client", "c1");
        headers.put("Content-Type", type);
        headers.put("Content-Length", String.valueOf(body.length()));
        return FakeHttp.request(method, "/webroot/decision/echo", query, headers, body.getBytes(StandardCharsets.UTF_8), form);
    }

    @Test
    public void postIsReplayedOnThePeerAndItsAnswerCopiedBack() throws Exception {
        Map<String, String[]> form = new HashMap<String, String[]>();
        form.put("a", new String[]{"x y"});
        FakeHttp.Response res = replay(request("POST", "op=save", "application/x-www-form-urlencoded", "a=x+y", form));
        assertEquals(201, res.status);
        assertEquals("yes", res.headers.get("X-Peer"));
        assertEquals("POST /peer/echo c1 a=x+y", res.body.toString("UTF-8"));

        res = replay(request("POST", "op=save", "application/json", "{\"k\":1}", Collections.<String, String[]>emptyMap()));
        assertEquals("POST /peer/echo?op=save c1 {\"k\":1}", res.body.toString("UTF-8"));
        assertEquals(String.valueOf(res.body.size()), res.headers.get("Content-Length"));
    }

    @Test
    public void chunkedPostQuerylessGetAndGetWithAFormBodyAreReplayed() throws Exception {
        Map<String, String> chunked = new HashMap<String, String>();
        chunked.put("Transfer-Encoding", "chunked");
        chunked.put("Content-Type", "text/plain");
        FakeHttp.Response res = replay(FakeHttp.request("POST", "/webroot/decision/echo", null, chunked,
                "raw".getBytes(StandardCharsets.UTF_8), Collections.<String, String[]>emptyMap()));
        assertEquals("POST /peer/echo null raw", res.body.toString("UTF-8"));

        res = replay(request("GET", null, "text/plain", "", Collections.<String, String[]>emptyMap()));
        assertEquals("GET /peer/echo c1 ", res.body.toString("UTF-8"));

        res = replay(request("GET", "a=1", "application/x-www-form-urlencoded", "b=2", Collections.singletonMap("a", new String[]{"1"})));
        assertEquals("GET /peer/echo?a=1 c1 ", res.body.toString("UTF-8"));
    }

    @Test
    public void aBodilessAnswerKeepsItsStatusAndHeaders() throws Exception {
        peer.removeContext("/");
        peer.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("X-Peer", "yes");
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        FakeHttp.Response res = replay(request("GET", null, "text/plain", "", Collections.<String, String[]>emptyMap()));
        assertEquals(204, res.status);
        assertEquals("yes", res.headers.get("X-Peer"));
    }
}
