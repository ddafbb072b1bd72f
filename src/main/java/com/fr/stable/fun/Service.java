package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A web service a plugin adds to the server. Mounted under the tag "WebService". The server
 * hands it the requests whose "op" parameter is its {@link #actionOP()}.
 */
public interface Service {

    /**
     * The op this service answers.
     */
    String actionOP();

    /**
     * Answers a request.
     *
     * @param sessionID the "sessionID" parameter of the request; null when it has none
     */
    void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}
