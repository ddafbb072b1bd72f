package com.fr.stable.web;

/**
 * What is known of the browser a page is written for.
 */
public interface BrowserProvider {

    /**
     * Whether it is an old Internet Explorer, which needs image filters instead of CSS sizes.
     */
    boolean isLowIEVersion();
}
