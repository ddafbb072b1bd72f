package com.fr.health.detector;

import com.fr.cluster.core.FineHealthDetails;

/**
 * A detector of the health of one module, registered with the clinic.
 */
public interface HealthDetectorClient {

    /**
     * Starts checking the module again and again until {@link #stopLoopHealthDetect()}.
     */
    void loopHealthDetect();

    void stopLoopHealthDetect();

    /**
     * Checks the module once; throws when it is not healthy.
     */
    void activeHealthDetect();

    /**
     * Reacts to a failed check.
     */
    void activeHealthFix();

    /**
     * @return the module this client checks
     */
    FineHealthDetails.Type key();

    HealthClientMan man();
}
