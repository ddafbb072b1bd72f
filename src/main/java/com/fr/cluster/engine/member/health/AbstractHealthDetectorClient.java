package com.fr.cluster.engine.member.health;

import com.fr.health.detector.HealthDetectorClient;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.message.BaseMessage;
import com.fr.message.impl.BaseMessagePoolImpl;

import java.util.List;

/**
 * A health detector that reminds by a message of the message centre.
 */
public abstract class AbstractHealthDetectorClient implements HealthDetectorClient {

    private static final String TEMPLATE_ID = "#template_id#";

    private static final String PARAM = "#param%d#";

    private static final String REMINDER_KEY = "Fine-Core_Cluster_Reminder_Module_Health";

    /**
     * Puts a reminder of the template, with its parameters, into the message pool.
     */
    protected void inform(int templateId, List<String> parameters) {
        JSONObject params = JSONObject.create();
        params.put(TEMPLATE_ID, templateId);
        for (int i = 0; i < parameters.size(); i++) {
            params.put(String.format(PARAM, i + 1), parameters.get(i));
        }
        BaseMessage message = BaseMessage.createBaseMessage(params,
                InterProviderFactory.getProvider().getLocText(REMINDER_KEY, parameters.toArray(new String[0])), "");
        BaseMessagePoolImpl.getInstance().insertMessage(message);
    }
}
