package com.fr.web.core;

import java.io.Serializable;

/**
 * What the nodes of a cluster share about a session: its id and the node that holds it.
 */
public class SessionShareInfo implements Serializable {

    private static final long serialVersionUID = 3906823542108370214L;

    private String sessionId;
    private String clusterNodeId;

    public SessionShareInfo sessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public SessionShareInfo clusterNodeId(String clusterNodeId) {
        this.clusterNodeId = clusterNodeId;
        return this;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getClusterNodeId() {
        return clusterNodeId;
    }
}
