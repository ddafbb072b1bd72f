package com.fr.stable.db.session;

import com.fr.stable.db.option.DBCreationOption;
import org.hibernate.SessionFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A session factory with the options it was built with and the sessions open on it, each with the
 * stack trace of the code that opened it.
 */
public class SessionFactoryItem {

    private final SessionFactory sessionFactory;
    private final DBCreationOption creationOption;
    private final Map<DBSession, String> sessions = new ConcurrentHashMap<DBSession, String>();

    public SessionFactoryItem(SessionFactory sessionFactory, DBCreationOption creationOption) {
        this.sessionFactory = sessionFactory;
        this.creationOption = creationOption;
    }

    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    public DBCreationOption getCreationOption() {
        return creationOption;
    }

    public int getSessionCount() {
        return sessions.size();
    }

    /**
     * Counts the session as open and returns the number of open sessions.
     */
    public int increaseSessionCount(DBSession session) {
        StringWriter trace = new StringWriter();
        new Throwable("session opened").printStackTrace(new PrintWriter(trace));
        sessions.put(session, trace.toString());
        return sessions.size();
    }

    /**
     * Counts the session as closed and returns the number of sessions still open.
     */
    public int decreaseSessionCount(DBSession session) {
        sessions.remove(session);
        return sessions.size();
    }

    public Set<String> getSessionStackTrace() {
        return new HashSet<String>(sessions.values());
    }
}
