package com.fr.web.session;

/**
 * Why a session the client asks for is gone.
 */
public enum TimeoutSessionType {
    /**
     * No record of it: it timed out or never was.
     */
    DEFAULT,
    /**
     * An administrator deleted it.
     */
    ADMIN_DELETE,
    /**
     * Its life came to its natural end.
     */
    LIFECYCLE_END,
    /**
     * The server released it to save memory.
     */
    INTELLI_RELEASE
}
