package com.fr.health.detector;

import com.fr.cluster.core.FineHealthDetails;
import com.fr.log.FineLoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one health detector client per module and starts their detection loops.
 */
public class HealthClinic {

    private final Map<FineHealthDetails.Type, HealthDetectorClient> clients = new ConcurrentHashMap<>();

    /**
     * Registers the client and starts its loop.
     */
    public void registerActiveDetector(HealthDetectorClient client) {
        registerActiveDetector(client, true);
    }

    /**
     * Registers the client in place of an earlier one of its module, whose loop is stopped.
     *
     * @param start whether to start the loop now; else {@link #startDetector} starts it later
     */
    public void registerActiveDetector(HealthDetectorClient client, boolean start) {
        HealthDetectorClient old = clients.put(client.key(), client);
        if (old != null && old != client) {
            old.stopLoopHealthDetect();
        }
        FineLoggerFactory.getLogger().info("[Health] Register health detector of {}.", client.key());
        if (start) {
            client.loopHealthDetect();
        }
    }

    /**
     * Starts the loop of the client registered for the module, if any.
     */
    public void startDetector(FineHealthDetails.Type type) {
        HealthDetectorClient client = clients.get(type);
        if (client != null) {
            client.loopHealthDetect();
        }
    }
}
