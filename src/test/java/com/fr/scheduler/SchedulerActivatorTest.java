package com.fr.scheduler;

import com.fr.cluster.core.ClusterNode;
import com.fr.config.activator.BaseDBActivator;
import com.fr.config.activator.ConfigurationActivator;
import com.fr.module.Module;
import com.fr.scheduler.job.FineScheduleJob;
import com.fr.scheduler.job.JobState;
import com.fr.stable.db.tenant.TenantDBAdapter;
import com.fr.tenant.context.TenantActivator;
import com.fr.workspace.TemporaryHome;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The scheduler started on FineDB: jobs added through the schedule manager run, are paused,
 * resumed and removed, outlive a restart, and one job's runs do not overlap.
 */
public class SchedulerActivatorTest {

    private static final String GROUP = "test";
    private static final long HOUR = TimeUnit.HOURS.toMillis(1);

    @Rule
    public TemporaryHome home = new TemporaryHome();

    private Module module;

    @Before
    public void start() {
        RUNS.set(0);
        RUNNING.set(0);
        MOST_AT_ONCE.set(0);
        module = program();
        module.start();
    }

    @After
    public void stop() {
        module.stop();
    }

    @Test
    public void jobsRunAndArePausedResumedAndRemoved() throws Exception {
        ScheduleJobManager manager = ScheduleJobManager.getInstance();
        manager.addJob("later", GROUP, "", CountingJob.class, trigger(new Date(System.currentTimeMillis() + HOUR), 0), Collections.emptyMap());
        assertEquals(JobState.RUNNING, manager.getJobState("later", GROUP));
        manager.pauseJob("later", GROUP);
        assertEquals(JobState.PAUSED, manager.getJobState("later", GROUP));
        manager.resumeJob("later", GROUP);
        assertEquals(JobState.RUNNING, manager.getJobState("later", GROUP));
        manager.removeJob("later", GROUP);
        assertFalse(manager.checkJobIsExist("later", GROUP));

        manager.addJob("now", GROUP, "", CountingJob.class, trigger(new Date(), 1), Collections.emptyMap());
        // The trigger reads COMPLETE from its last firing on, while that run may still be going.
        waitFor(() -> manager.getJobState("now", GROUP) == JobState.COMPLETED && RUNS.get() == 2);
        assertEquals(2, RUNS.get());
    }

    @Test
    public void aJobAddedBeforeAStopIsScheduledAfterTheRestart() throws Exception {
        Date next = new Date((System.currentTimeMillis() + HOUR) / 1000 * 1000);
        ScheduleJobManager.getInstance().addJob("kept", GROUP, "", CountingJob.class, trigger(next, 0), Collections.emptyMap());
        module.stop();
        module = program();
        module.start();
        assertTrue(ScheduleJobManager.getInstance().checkJobIsExist("kept", GROUP));
        assertEquals(next, ScheduleJobManager.getInstance().getJobNextFireTime("kept", GROUP));
    }

    @Test
    public void overlappingRunsOfAJobDoNotRunItsBodyAtOnce() throws Exception {
        ScheduleJobManager.getInstance().addJob("slow", GROUP, "", SlowJob.class, Arrays.asList(
                trigger(new Date(), 0, "t1"), trigger(new Date(), 0, "t2")), Collections.emptyMap());
        waitFor(() -> !ScheduleJobManager.getInstance().checkJobIsExist("slow", GROUP) && RUNNING.get() == 0);
        assertEquals(1, MOST_AT_ONCE.get());
    }

    @Test
    public void eachOfTheRunningJobsIsSeenExecuting() throws Exception {
        for (String name : new String[]{"x", "y"}) {
            ScheduleJobManager.getInstance().addJob(name, GROUP, "", SlowJob.class, trigger(new Date(), 0), Collections.emptyMap());
        }
        waitFor(() -> RUNNING.get() == 2);
        assertTrue(ScheduleJobManager.getInstance().checkJobIsExecuting("x"));
        assertTrue(ScheduleJobManager.getInstance().checkJobIsExecuting("y"));
        assertFalse(ScheduleJobManager.getInstance().checkJobIsExecuting("z"));
        // Runs still sleeping at the stop would count down after the next test has reset the counters.
        waitFor(() -> RUNNING.get() == 0);
    }

    private static Module program() {
        return new Module("scheduler", Arrays.asList(new Module(new BaseDBActivator()), new Module(new ConfigurationActivator()),
                new Module(new TenantDBAdapter()), new Module(new TenantActivator()), new Module(new SchedulerActivator())));
    }

    private static Trigger trigger(Date start, int repeats) {
        return trigger(start, repeats, null);
    }

    private static Trigger trigger(Date start, int repeats, String name) {
        TriggerBuilder<Trigger> builder = TriggerBuilder.newTrigger().startAt(start);
        if (name != null) {
            builder.withIdentity(name, GROUP).forJob(new JobKey("slow", GROUP));
        }
        return builder.withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInMilliseconds(100).withRepeatCount(repeats)).build();
    }

    private static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.done()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private interface Check {
        boolean done() throws Exception;
    }

    private static final AtomicInteger RUNS = new AtomicInteger();
    private static final AtomicInteger RUNNING = new AtomicInteger();
    private static final AtomicInteger MOST_AT_ONCE = new AtomicInteger();

    public static class CountingJob extends FineScheduleJob {
        @Override
        public void run(JobExecutionContext context, ClusterNode current) {
            RUNS.incrementAndGet();
        }
    }

    public static class SlowJob extends FineScheduleJob {
        @Override
        public void run(JobExecutionContext context, ClusterNode current) throws Exception {
            MOST_AT_ONCE.accumulateAndGet(RUNNING.incrementAndGet(), Math::max);
            Thread.sleep(1000);
            RUNNING.decrementAndGet();
        }
    }
}
