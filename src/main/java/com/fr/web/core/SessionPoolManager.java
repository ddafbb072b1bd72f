package com.fr.web.core;

import com.fr.stable.web.SessionProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sessions of the program by id.
 */
public class SessionPoolManager {

    private static final Map<String, SessionProvider> SESSIONS = new ConcurrentHashMap<String, SessionProvider>();

    private SessionPoolManager() {
    }

    /**
     * The session of the id if it is of the type, else null.
     */
    public static <T extends SessionProvider> T getSessionIDInfor(String sessionID, Class<T> type) {
        SessionProvider session = sessionID == null ? null : SESSIONS.get(sessionID);
        return type.isInstance(session) ? type.cast(session) : null;
    }
}
