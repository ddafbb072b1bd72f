package com.fr.stable.web;

/**
 * Names of what a session tells of itself, to be looked up in its name space.
 */
public enum SessionInfo {
    /**
     * The address of the client.
     */
    REMOTEADDRESS,
    /**
     * When the session started, in ms.
     */
    STARTTIME,
    /**
     * The path of the template the session shows.
     */
    RELATIVE_PATH,
    /**
     * The title of the page.
     */
    WEBTITLE
}
