package com.fr.health.recorder;

import com.fr.cluster.core.FineHealthDetails;

/**
 * Records the health of the modules of this node.
 */
public interface FineHealthRecorder {

    void updateHealthInfo(FineHealthDetails.Type moduleType, FineHealthDetails.Level level, String details);

    void updateHealthInfo(FineHealthDetails.Type moduleType, FineHealthDetails.Level level, String details, FineHealthDetails.Priority priority);

    /**
     * @return the latest details of each module
     */
    FineHealthDetails[] getHealthDetails();

    void stop();

    /**
     * Reminds of the details, no more often than the reminder's interval allows.
     */
    void infoFreq(String reminderId, FineHealthDetails details);
}
