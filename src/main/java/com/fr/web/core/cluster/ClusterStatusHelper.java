package com.fr.web.core.cluster;

import com.fr.cluster.ClusterBridge;
import com.fr.stable.project.ProjectConstants;
import com.fr.web.core.ServiceServlet;

/**
 * What a node tells of itself when it hands requests on to the other nodes of the cluster.
 */
public class ClusterStatusHelper {

    private ClusterStatusHelper() {
    }

    /**
     * The id of this node.
     */
    public static String getCurrentNodeId() {
        return ClusterBridge.getView().getCurrentId();
    }

    /**
     * The start of this node's request paths that the address of the other node replaces: the
     * web context's path, with the service servlet's path when the request went to the servlet.
     */
    public static String getServletPath(boolean hasServlet) {
        String context = "/" + ProjectConstants.WEBAPP_NAME;
        return hasServlet ? context + ServiceServlet.PATH : context;
    }
}
