package com.fr.web.file;

import javax.servlet.http.HttpServletRequest;

/**
 * A web resource file on its way to the client: its path, its text and the request for it.
 */
public class RequestFileSource {

    private final String path;
    private final String content;
    private final HttpServletRequest request;

    public RequestFileSource(String path, String content, HttpServletRequest request) {
        this.path = path;
        this.content = content;
        this.request = request;
    }

    public String getPath() {
        return path;
    }

    public String getContent() {
        return content;
    }

    public HttpServletRequest getRequest() {
        return request;
    }
}
