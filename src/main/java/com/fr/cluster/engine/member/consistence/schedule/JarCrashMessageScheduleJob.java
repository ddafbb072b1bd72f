package com.fr.cluster.engine.member.consistence.schedule;

import com.fr.cluster.engine.member.consistence.probe.jar.assist.JarDiffInfo;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.message.BaseMessage;
import com.fr.message.impl.BaseMessagePoolImpl;

/**
 * Reminds again of the last jar difference found.
 */
public class JarCrashMessageScheduleJob implements Runnable {

    private static final String JUMP_PATH = "intelligence/cluster";

    @Override
    public void run() {
        try {
            JarDiffInfo info = JarDiffInfo.getInstance();
            BaseMessage message = BaseMessage.createBaseMessage(InterProviderFactory.getProvider().getLocText("Fine-Core_Cluster_Not_Consistence",
                    new String[]{info.getMatterNode(), info.getRefNode()}), JUMP_PATH);
            BaseMessagePoolImpl.getInstance().insertMessage(message);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }
}
