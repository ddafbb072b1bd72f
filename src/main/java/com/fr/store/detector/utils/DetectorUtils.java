package com.fr.store.detector.utils;

import com.fr.store.detector.Detector;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the detector of each state service type, as the components registered them.
 */
public class DetectorUtils {

    private static final DetectorUtils INSTANCE = new DetectorUtils();

    private final Map<String, Detector> detectors = new ConcurrentHashMap<>();

    public static DetectorUtils getInstance() {
        return INSTANCE;
    }

    private DetectorUtils() {
    }

    public void registerDetector(Detector detector) {
        detectors.put(detector.getType(), detector);
    }

    /**
     * @return the detector of the type; for an unknown type one whose test fails
     */
    public static Detector build(final String type) {
        Detector detector = INSTANCE.detectors.get(type);
        if (detector != null) {
            return detector;
        }
        return new Detector() {
            @Override
            public String getType() {
                return type;
            }

            @Override
            public boolean testConnection() {
                return false;
            }
        };
    }
}
