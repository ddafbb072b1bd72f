package com.fr.web.session;

import com.fr.cluster.ClusterBridge;
import com.fr.store.StateHubManager;
import com.fr.store.fun.impl.StandaloneStateServiceComponent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TimeoutSessionRecorderTest {

    @Before
    public void stateService() {
        StandaloneStateServiceComponent component = new StandaloneStateServiceComponent();
        StateHubManager.setLock(component.getLock());
        StateHubManager.setStorage(component.getStore());
    }

    @After
    public void forget() {
        TimeoutSessionRecorder.removeSession("s1");
        TimeoutSessionRecorder.removeSession("s2");
    }

    @Test
    public void sessionDeletedByTheAdminReportsThatReasonWithItsIp() {
        TimeoutSessionRecorder.addAdminDeleteSession("s1");

        TimeoutSessionException error = TimeoutSessionRecorder.getErrorText("s1", "1.2.3.4");
        assertEquals("Fine-Core_Session_Timeout_Reason_ADMIN_DELETE", error.errorReason());
        assertEquals("1.2.3.4", error.getIp());
        assertTrue(error.toString().endsWith("ip: 1.2.3.4"));
        // the other nodes learn which node saw the session go
        assertEquals(ClusterBridge.getView().getCurrentId(), TimeoutSessionRecorder.getTimeoutSessionShareInfo("s1").getClusterNodeId());
    }

    @Test
    public void releaseOutranksTheOtherReasonsAndEachAnswerIsItsOwn() {
        TimeoutSessionRecorder.addAdminDeleteSession("s2");
        TimeoutSessionRecorder.addLifecycleEndSession("s2");
        TimeoutSessionRecorder.addIntelliReleaseSession("s2");

        TimeoutSessionException first = TimeoutSessionRecorder.getErrorText("s2", "1.1.1.1");
        TimeoutSessionException second = TimeoutSessionRecorder.getErrorText("unknown", "2.2.2.2");
        assertEquals("Fine-Core_Session_Timeout_Reason_INTELLI_RELEASE", first.errorReason());
        assertEquals("Fine-Core_Session_Timeout_Reason_DEFAULT", second.errorReason());
        assertEquals("1.1.1.1", first.getIp());
    }
}
