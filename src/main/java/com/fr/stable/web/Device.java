package com.fr.stable.web;

/**
 * The kind of device a page is written for.
 */
public interface Device {

    boolean isMobile();
}
