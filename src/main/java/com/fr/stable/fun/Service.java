package com.fr.stable.fun;

/**
 * A web service a plugin adds to the server. Mounted under the tag "WebService".
 */
public interface Service {
}
