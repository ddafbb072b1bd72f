/*
 * Delegates recording and reading of module health to the ModuleHealthUpdater given at
 * construction, and turns fatal module failures into reminder messages. infoFreq first looks for
 * the given details in the updater's current aggregate. When they are absent, it resets the
 * frequency check keyed by the module type's name, using the configured interval in hours. Only
 * details with DEATH level and FATAL priority then go through that check, and when it passes they
 * become a message inserted into the message pool. stop does nothing.
 */
package com.fr.health.recorder.impl;

import com.fr.cluster.core.FineHealthDetails;
import com.fr.health.assist.MessageCallLimiterUtils;
import com.fr.health.detector.config.DefaultHealMonitorConfig;
import com.fr.health.recorder.FineHealthRecorder;
import com.fr.health.recorder.updater.ModuleHealthUpdater;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.message.BaseMessage;
import com.fr.message.impl.BaseMessagePoolImpl;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class DefaultHealthRecorder implements FineHealthRecorder {

    private final ModuleHealthUpdater UPDATER;

    private static final String MODULE_HEALTH_REMINDER_ID = "Fine-Core_Cluster_Reminder_Module_Health";
    private static final String NODE_ID = "#node_id#";
    private static final String MODULE_ID = "#module_id#";

    public DefaultHealthRecorder(ModuleHealthUpdater updater) {
        UPDATER = updater;
    }

    @Override
    public void updateHealthInfo(FineHealthDetails.Type moduleType, FineHealthDetails.Level level, String details) {
        UPDATER.updateHealthInfo(moduleType, level, details);
    }

    @Override
    public void updateHealthInfo(FineHealthDetails.Type moduleType, FineHealthDetails.Level level, String details, FineHealthDetails.Priority priority) {
        UPDATER.updateHealthInfo(moduleType, level, details, priority);
    }

    @Override
    public FineHealthDetails[] getHealthDetails() {
        return UPDATER.getHealthAggregate().getHealthDetails();
    }

    @Override
    public void stop() {

    }

    @Override
    public void infoFreq(String reminderId, FineHealthDetails details) {
        try{
            // Compares with FineHealthDetails equality against a snapshot of the aggregate;
            // details not found there trigger the per-module reset.
            if (!Arrays.asList(UPDATER.getHealthAggregate().getHealthDetails()).contains(details)){
                MessageCallLimiterUtils.resetStandaloneFreqCheck(details.moduleType().name(), TimeUnit.HOURS, DefaultHealMonitorConfig.getInstance().getMessageInterval());
            }
            // Both conditions must hold; a DEATH report with any other priority only has the reset
            // above applied.
            if (details.getLevel() == FineHealthDetails.Level.DEATH && details.getPriority() == FineHealthDetails.Priority.FATAL){
                informFreq(details);
            }
        } catch (Exception e){
            // Any failure is logged and swallowed, so callers never get an exception from this
            // method.
            FineLoggerFactory.getLogger().error(e,e.getMessage());
        }
    }

    private void informFreq(FineHealthDetails details){
        // Returns without sending when the frequency check for this module name returns false
        // within the configured interval.
        if (!MessageCallLimiterUtils.callStandaloneFreqCheck(details.moduleType().name(), TimeUnit.HOURS, DefaultHealMonitorConfig.getInstance().getMessageInterval())) {
            return;
        }
        inform(details);
    }

    private void inform(FineHealthDetails details){
        // The localized text receives the node and the module type name as its two arguments; the
        // message's second argument is an empty string.
        BaseMessage message = BaseMessage.createBaseMessage(InterProviderFactory.getProvider().getLocText(MODULE_HEALTH_REMINDER_ID, new String[]{details.getNode(),details.moduleType().name()}), "");
        JSONObject obj = JSONObject.create();
        obj.put(NODE_ID, details.getNode());
        obj.put(MODULE_ID, details.moduleType().name());
        message.setPhoneJSONObject(obj);
        BaseMessagePoolImpl.getInstance().insertMessage(message);
    }
}
