package com.fr.web.core;

import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.WebContextProvider;

/**
 * The web context a session serves: the client's address and where the server was reached.
 */
public class WebContext implements WebContextProvider {

    private final String address;
    private final String serverURL;
    private final String contextPath;
    private final String servletPath;
    private final SessionProvider session;

    /**
     * @param address     the client's address
     * @param serverURL   the scheme, host and port the client used
     * @param contextPath the web application's context path
     * @param servletPath the servlet path of the request
     * @param session     the session it belongs to
     */
    public WebContext(String address, String serverURL, String contextPath, String servletPath, SessionProvider session) {
        this.address = address;
        this.serverURL = serverURL;
        this.contextPath = contextPath;
        this.servletPath = servletPath;
        this.session = session;
    }

    @Override
    public String getAddress() {
        return address;
    }
}
