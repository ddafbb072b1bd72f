package com.fr.cluster.engine.member;

import com.fr.cluster.core.ClusterView;
import com.fr.cluster.engine.member.consistence.ClusterConsistenceDetector;
import com.fr.cluster.engine.member.controller.ClusterNodeController;
import com.fr.cluster.engine.member.persistence.ClusterPersistence;

/**
 * The parts of the member module that the cluster member activator set up.
 */
public class ClusterMemberModule {

    private static volatile ClusterPersistence clusterPersistence;
    private static volatile ClusterView clusterView;
    private static volatile ClusterNodeController clusterNodeController;
    private static volatile ClusterConsistenceDetector clusterConsistenceDetector;

    private ClusterMemberModule() {
    }

    public static void setClusterPersistence(ClusterPersistence persistence) {
        clusterPersistence = persistence;
    }

    public static void setClusterView(ClusterView view) {
        clusterView = view;
    }

    public static void setClusterNodeController(ClusterNodeController controller) {
        clusterNodeController = controller;
    }

    public static void setClusterConsistenceDetector(ClusterConsistenceDetector detector) {
        clusterConsistenceDetector = detector;
    }

    public static ClusterPersistence getClusterPersistence() {
        return clusterPersistence;
    }

    public static ClusterView getClusterView() {
        return clusterView;
    }

    public static ClusterNodeController getClusterNodeController() {
        return clusterNodeController;
    }

    public static ClusterConsistenceDetector getClusterConsistenceDetector() {
        return clusterConsistenceDetector;
    }
}
