package com.fr.stable.web;

/**
 * What a page being written for a browser offers its parts: a place to put the objects the page
 * loads afterwards (images), and what is known of the browser and the device.
 */
public interface Repository {

    /**
     * Keeps an object for the page and answers the URL it is loaded from.
     *
     * @param type the kind of object, such as "image"
     */
    String checkoutObject(Object object, String type);

    BrowserProvider getBrowser();

    Device getDevice();
}
