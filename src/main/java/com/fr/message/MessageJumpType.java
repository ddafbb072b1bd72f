package com.fr.message;

/**
 * Where a message of the message centre leads when it is opened.
 */
public enum MessageJumpType {

    /**
     * A module of the management pages.
     */
    MODULE,

    /**
     * A web address.
     */
    URL
}
