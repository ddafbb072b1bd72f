package com.fr.web.file;

/**
 * Several web resource files sent to the client as one: the path they are asked for by and the
 * files, in order.
 */
public class RequestFileGroup {

    private final String path;
    private final RequestFileSource[] sources;

    public RequestFileGroup(String path, RequestFileSource[] sources) {
        this.path = path;
        this.sources = sources;
    }

    public String getPath() {
        return path;
    }

    public RequestFileSource[] getSources() {
        return sources;
    }
}
