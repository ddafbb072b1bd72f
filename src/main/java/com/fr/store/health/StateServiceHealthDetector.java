/*
 * Periodically probes the active state service and records its health. loopHealthDetect schedules
 * activeHealthDetect at a fixed delay, and any exception from a probe calls activeHealthFix, which
 * sends a cluster crash message subject to an hourly rate limit. A probe reads a fixed key through
 * StateHubManager on a single worker thread with a timeout, and if that read fails it falls back
 * to the connection test of the detector for the configured type. Results are recorded as HEALTH
 * or DEATH with the module health recorder. stopLoopHealthDetect shuts down both executors.
 */
package com.fr.store.health;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.FineHealthDetails;
import com.fr.cluster.engine.assist.monitor.message.template.ClusterMessageTemplate;
import com.fr.cluster.engine.member.health.AbstractHealthDetectorClient;
import com.fr.cluster.engine.member.persistence.NodePersistenceUtils;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.health.assist.MessageCallLimiterUtils;
import com.fr.health.detector.HealthClientMan;
import com.fr.health.detector.impl.DefaultHealthClientMan;
import com.fr.health.factory.FineModuleHealthFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.store.StateHubManager;
import com.fr.store.StateServerConfig;
import com.fr.store.assist.StateServiceHealthHelper;
import com.fr.store.detector.Detector;
import com.fr.store.detector.utils.DetectorUtils;
import com.fr.store.health.config.StateServiceHealthConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StateServiceHealthDetector extends AbstractHealthDetectorClient {

    /**
     * The probe reads this key from this table; only whether the read completes matters, and the
     * value is ignored.
     */
    private static final String DETECTOR_TABLE = "state_service_health_table";
    private static final String DETECTOR_KEY = "state_service_health_test";

    /**
     * A separate limiter namespace gives crash messages their own frequency count.
     */
    private static final String LIMITER_NAME_SPACE = "state_service_limiter_namespace";

    /**
     * Prevents a second schedule; it is set only after scheduling succeeds, and cleared by
     * stopLoopHealthDetect.
     */
    private boolean runFlag;

    private ScheduledExecutorService monitorService = null;

    /**
     * A single worker, so probe reads run one at a time; one stuck past the timeout is interrupted
     * by the cancel below.
     */
    ExecutorService service = Executors.newSingleThreadExecutor(new NamedThreadFactory("StateServiceHealthDetectThread"));

    @Override
    public void loopHealthDetect() {
        if (runFlag) {
            return;
        }
        monitorService = Executors.newScheduledThreadPool(1,
                new NamedThreadFactory("StateServiceHealthMonitorSchedule", true));
        // With an interval of 10, the first probe runs 10 seconds after this call and each later
        // one 10 seconds after the previous one ends.
        monitorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    activeHealthDetect();
                } catch (Exception e) {
                    // Every failed probe reaches here; the limiter inside activeHealthFix decides
                    // whether a message is actually sent.
                    activeHealthFix();
                    FineLoggerFactory.getLogger().error(e.getMessage());
                }
            }
        }, StateServiceHealthConfig.getInstance().getDetectorInterval(),
                StateServiceHealthConfig.getInstance().getDetectorInterval(),
                TimeUnit.SECONDS);
        runFlag = true;
    }

    @Override
    public void stopLoopHealthDetect() {
        runFlag = false;
        if (monitorService != null && !monitorService.isShutdown()) {
            monitorService.shutdown();
        }
        if (service != null && !service.isShutdown()) {
            service.shutdown();
        }
    }

    @Override
    public void activeHealthDetect() {
        try {
            // Returning here records nothing, so the recorder keeps whatever state it last held.
            if ("standalone".equals(StateServerConfig.getInstance().getType())) {
                // use standalone, no need to detect
                return;
            }
            // The crash flag is set by a failed switch; DEATH is recorded here, and again by the
            // outer catch when it wraps this exception.
            if (StateServiceHealthHelper.getInstance().isCrash()) {
                FineModuleHealthFactory.getRecorder().updateHealthInfo(FineHealthDetails.Type.STATE_SERVICE_MODULE,
                        FineHealthDetails.Level.DEATH,
                        "[StateService] State service module startup failed.", FineHealthDetails.Priority.DANGER);
                throw new RuntimeException("[StateService] State service module startup failed.");
            }
            final CountDownLatch count = new CountDownLatch(1);
            try {
                // The latch is released first, then the read runs; an exception from the read
                // yields false rather than escaping.
                FutureTask task = new FutureTask(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        count.countDown();
                        try {
                            StateHubManager.applyForService(DETECTOR_TABLE).get(DETECTOR_KEY);
                            return true;
                        } catch (Exception e) {
                            FineLoggerFactory.getLogger().error(e.getMessage(), e);
                            return false;
                        }
                    }
                });
                service.submit(task);
                // The latch waits, at most the response timeout, until the probe has started on the
                // worker, so the timeout below measures the read itself and not time spent queued.
                count.await(StateServiceHealthConfig.getInstance().getResponseTimeout(), TimeUnit.SECONDS);
                try {
                    // Example: with a timeout of 3 and a read that takes 5 seconds, get throws
                    // TimeoutException after 3; a false result throws IllegalStateException, and
                    // both land in the catch below.
                    if (!(boolean) task.get(StateServiceHealthConfig.getInstance().getResponseTimeout(), TimeUnit.SECONDS)) {
                        throw new IllegalStateException("[StateService] StateHubManager get timeout.");
                    }
                } finally {
                    // Runs on success too; it interrupts a read that is still running so the
                    // single worker is free for the next probe.
                    task.cancel(true);
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().info("[StateService] StateHubManager get timeout, try to test connection again.");
                // A slow or failed read is tolerated if the connection test passes; only both
                // failing ends in an exception.
                Detector detector = DetectorUtils.build(StateServerConfig.getInstance().getType());
                if (!detector.testConnection()) {
                    throw new RuntimeException("[StateService] Fail to test connect state service.");
                }
            }
            // 没有异常, 则标记正常, 重置告警时间
            MessageCallLimiterUtils.resetStandaloneFreqCheck(LIMITER_NAME_SPACE, TimeUnit.HOURS, StateServiceHealthConfig.getInstance().getMessageInterval());
            // Recorded only when the read or the fallback test succeeded.
            FineModuleHealthFactory.getRecorder().updateHealthInfo(FineHealthDetails.Type.STATE_SERVICE_MODULE,
                    FineHealthDetails.Level.HEALTH,
                    "all right", FineHealthDetails.Priority.DANGER);
        } catch (Exception e) {
            // Wraps every failure, including the crash and connection-test cases, and rethrows so
            // the scheduled task calls activeHealthFix.
            FineModuleHealthFactory.getRecorder().updateHealthInfo(FineHealthDetails.Type.STATE_SERVICE_MODULE, FineHealthDetails.Level.DEATH,
                    "[StateService] State service cannot provide effective service.", FineHealthDetails.Priority.DANGER);
            throw new RuntimeException("[StateService] The actively detecting thread found that the state service could not provide work properly.", e);
        }

    }

    @Override
    public void activeHealthFix() {
        // Suppresses the message while the limiter's hour window, sized by messageInterval, is
        // still open; a healthy probe resets the limiter, so the first failure after a recovery
        // can report again.
        if (!MessageCallLimiterUtils.callStandaloneFreqCheck(LIMITER_NAME_SPACE, TimeUnit.HOURS, StateServiceHealthConfig.getInstance().getMessageInterval())) {
            return;
        }
        inform();
    }

    @Override
    public FineHealthDetails.Type key() {
        return FineHealthDetails.Type.STATE_SERVICE_MODULE;
    }

    @Override
    public HealthClientMan man() {
        return new DefaultHealthClientMan();
    }

    /**
     * 发布 state service crash 的集群消息
     */
    private void inform() {
        // Parameters are the node name, taken from the cluster view in cluster mode or from
        // persisted node data otherwise, then the module type followed by the configured
        // state-service type, for example "STATE_SERVICE_MODULE redis".
        List<String> parameters = new ArrayList<String>();
        if (ClusterBridge.isClusterMode()) {
            parameters.add(ClusterBridge.getView().getCurrent().getName());
        } else {
            parameters.add(NodePersistenceUtils.findCurrentNodeName());
        }
        parameters.add(FineHealthDetails.Type.STATE_SERVICE_MODULE.name() + " " + StateServerConfig.getInstance().getType());
        // Hands the template id and parameters to the inherited inform for delivery.
        inform(ClusterMessageTemplate.STATE_SERVICE_CRASH_REMINDER_ID.getId(), parameters);
    }
}
