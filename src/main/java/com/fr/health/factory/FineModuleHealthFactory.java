package com.fr.health.factory;

import com.fr.cluster.core.FineHealthDetails;
import com.fr.health.detector.HealthClinic;
import com.fr.health.recorder.FineHealthRecorder;
import com.fr.health.recorder.updater.ModuleHealthUpdater;

/**
 * Hands out the health recorder of this node and the clinic its detectors register with.
 */
public class FineModuleHealthFactory {

    private static final HealthClinic CLINIC = new HealthClinic();

    /**
     * Records into the module aggregate; it sends no reminders (the reminding recorder needs the
     * message centre).
     */
    private static final FineHealthRecorder RECORDER = new FineHealthRecorder() {

        private final ModuleHealthUpdater updater = new ModuleHealthUpdater();

        @Override
        public void updateHealthInfo(FineHealthDetails.Type moduleType, FineHealthDetails.Level level, String details) {
            updater.updateHealthInfo(moduleType, level, details);
        }

        @Override
        public void updateHealthInfo(FineHealthDetails.Type moduleType, FineHealthDetails.Level level, String details, FineHealthDetails.Priority priority) {
            updater.updateHealthInfo(moduleType, level, details, priority);
        }

        @Override
        public FineHealthDetails[] getHealthDetails() {
            return updater.getHealthAggregate().getHealthDetails();
        }

        @Override
        public void stop() {
        }

        @Override
        public void infoFreq(String reminderId, FineHealthDetails details) {
        }
    };

    private FineModuleHealthFactory() {
    }

    public static FineHealthRecorder getRecorder() {
        return RECORDER;
    }

    public static HealthClinic getClinic() {
        return CLINIC;
    }
}
