package com.fr.intelli.record;

import com.fr.intelli.record.scene.Metric;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A metric that keeps the submitted records in memory: the latest {@value #LIMIT} records, and
 * for each of the latest {@value #SESSION_LIMIT} sessions its latest {@value #LIMIT} records.
 * Older ones are dropped so that a long run does not fill the memory.
 */
public class MemoryMetric implements Metric {

    static final int LIMIT = 10000;
    static final int SESSION_LIMIT = 1000;

    private final Deque<Object> records = new ArrayDeque<Object>();
    private final Map<String, Deque<Object>> sessions = new LinkedHashMap<String, Deque<Object>>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Deque<Object>> eldest) {
            return size() > SESSION_LIMIT;
        }
    };

    @Override
    public synchronized void submit(Object record) {
        add(records, record);
    }

    @Override
    public synchronized void submitAccumulativeData(String sessionId, Object record) {
        Deque<Object> data = sessions.get(sessionId);
        if (data == null) {
            data = new ArrayDeque<Object>();
            sessions.put(sessionId, data);
        }
        add(data, record);
    }

    /**
     * The records submitted, oldest first.
     */
    public synchronized List<Object> getRecords() {
        return new ArrayList<Object>(records);
    }

    /**
     * The records gathered for the session, oldest first; empty for an unknown session.
     */
    public synchronized List<Object> getAccumulativeData(String sessionId) {
        Deque<Object> data = sessions.get(sessionId);
        return data == null ? new ArrayList<Object>() : new ArrayList<Object>(data);
    }

    private static void add(Deque<Object> deque, Object record) {
        if (record == null) {
            return;
        }
        deque.addLast(record);
        if (deque.size() > LIMIT) {
            deque.removeFirst();
        }
    }
}
