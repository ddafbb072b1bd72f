package com.fr.health.recorder.updater;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.FineHealthDetails;

/**
 * Writes the health of this node's modules into the aggregate, under the name of this node.
 * Details given without a priority are of priority DANGER.
 */
public class ModuleHealthUpdater {

    private final ModuleHealthAggregate aggregate = new ModuleHealthAggregate();

    public void updateHealthInfo(FineHealthDetails.Type moduleType, FineHealthDetails.Level level, String details) {
        updateHealthInfo(moduleType, level, details, FineHealthDetails.Priority.DANGER);
    }

    public void updateHealthInfo(FineHealthDetails.Type moduleType, FineHealthDetails.Level level, String details, FineHealthDetails.Priority priority) {
        String node = ClusterBridge.getView().getCurrent().getName();
        aggregate.update(new FineHealthDetails(node, moduleType, level, details, priority));
    }

    public ModuleHealthAggregate getHealthAggregate() {
        return aggregate;
    }
}
