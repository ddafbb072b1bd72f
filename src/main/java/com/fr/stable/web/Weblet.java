package com.fr.stable.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A piece of the web front end that answers a request by itself.
 */
public interface Weblet {

    /**
     * Writes the answer to the request.
     */
    void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
