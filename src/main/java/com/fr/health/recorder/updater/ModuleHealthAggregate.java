package com.fr.health.recorder.updater;

import com.fr.cluster.core.FineHealthDetails;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The latest health details of each module.
 */
public class ModuleHealthAggregate {

    private final Map<FineHealthDetails.Type, FineHealthDetails> details = new ConcurrentHashMap<>();

    void update(FineHealthDetails healthDetails) {
        details.put(healthDetails.moduleType(), healthDetails);
    }

    public FineHealthDetails[] getHealthDetails() {
        return details.values().toArray(new FineHealthDetails[0]);
    }
}
