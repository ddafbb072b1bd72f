/*
 * Stands in for the vendor's cloud host, which cannot be had here: its config service (the
 * "/config" address that the cloud config centre posts to) and its market SMS API (the address
 * the config names for "sms_app"). It answers from what the test gives it and keeps every request
 * it gets. Tests point the host's name at 127.0.0.1 with the JVM's hosts file setting.
 */
package com.fr.stub;

import com.fr.json.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CloudHostStandIn {

    /**
     * The host name the program's cloud addresses use.
     */
    public static final String HOST = "cloud.vendor.example";

    private static final long BIND_WAIT_MILLIS = 120000;

    private final int port;
    private final FileLock lock;
    private HttpServer server;
    private final List<Map<String, String>> requests = new CopyOnWriteArrayList<Map<String, String>>();
    private volatile Map<String, String> config = new HashMap<String, String>();
    private volatile String appKey;
    private volatile String appSecret;
    private volatile String account;

    private CloudHostStandIn(int port, FileLock lock) {
        this.port = port;
        this.lock = lock;
    }

    /**
     * Takes the loopback port for a test: the port is the fixed one the program names, so a run of
     * these tests on this machine that holds it first (another checkout's) is waited for. Nothing
     * listens until {@link #start()}.
     */
    public static CloudHostStandIn reserve(int port) throws IOException {
        File lockFile = new File(System.getProperty("java.io.tmpdir"), "cloud-host-stand-in-" + port + ".lock");
        return new CloudHostStandIn(port, new RandomAccessFile(lockFile, "rw").getChannel().lock());
    }

    /**
     * Serves on the reserved port, waiting for another program that holds it to let it go.
     */
    public CloudHostStandIn start() throws IOException, InterruptedException {
        long end = System.currentTimeMillis() + BIND_WAIT_MILLIS;
        while (true) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 0);
                server.createContext("/", this::handle);
                server.start();
                return this;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    /**
     * The map the config service answers with, as JSON.
     */
    public CloudHostStandIn serveConfig(Map<String, String> config) {
        this.config = new HashMap<String, String>(config);
        return this;
    }

    /**
     * The SMS application's key and secret that the token call hands out, and the account (JSON
     * text) that the account call answers to callers with that key.
     */
    public CloudHostStandIn holdAccount(String appKey, String appSecret, String account) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.account = account;
        return this;
    }

    /**
     * @return the requests so far: their form fields, with the path under "path"
     */
    public List<Map<String, String>> requests() {
        return requests;
    }

    /**
     * Stops serving and lets the port go.
     */
    public void stop() throws IOException {
        if (server != null) {
            server.stop(0);
        }
        lock.release();
        lock.channel().close();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange.getRequestBody());
        form.put("path", exchange.getRequestURI().getPath());
        requests.add(form);
        String reply;
        if ("/config".equals(exchange.getRequestURI().getPath())) {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, String> entry : config.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            reply = json.toString();
        } else if ("token".equals(form.get("method"))) {
            reply = appKey == null ? fail("no SMS application")
                    : new JSONObject().put("status", "success")
                    .put("data", new JSONObject().put("app_key", appKey).put("app_secret", appSecret)).toString();
        } else if (appKey == null || !appKey.equals(form.get("app_key"))) {
            reply = fail("unknown app_key");
        } else if ("sms.user.info".equals(form.get("method"))) {
            reply = account;
        } else {
            reply = new JSONObject().put("status", "success").toString();
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String fail(String msg) {
        return new JSONObject().put("status", "fail").put("msg", msg).toString();
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            content.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(content.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
