package com.fr.stable.web.referrer;

/**
 * Where the request that created a session came from.
 */
public interface SessionReferrer {
}
