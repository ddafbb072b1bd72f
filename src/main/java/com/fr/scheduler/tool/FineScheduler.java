package com.fr.scheduler.tool;

import com.fr.invoke.ClassFactory;
import com.fr.stable.StringUtils;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * The program's Quartz scheduler, built from the properties of
 * {@link FineSchedulerPropertiesBuilder}.
 */
public class FineScheduler {

    /**
     * The data map entry naming the node a job is appointed to.
     */
    public static final String APPOINT_ID = "appointId";

    private static final FineScheduler INSTANCE = new FineScheduler();

    private volatile Scheduler scheduler;

    private volatile SchedulerNameProvider schedulerNameProvider;

    private FineScheduler() {
    }

    public static FineScheduler getInstance() {
        return INSTANCE;
    }

    /**
     * Builds and starts the scheduler. A name provider given in the properties names it (Quartz
     * itself knows no such property).
     */
    public synchronized void initScheduler(Properties properties) throws SchedulerException {
        Properties props = new Properties();
        props.putAll(properties);
        String providerClass = (String) props.remove(FineSchedulerPropertiesBuilder.SCHEDULER_NAME_PROVIDER);
        SchedulerNameProvider provider = null;
        if (StringUtils.isNotEmpty(providerClass)) {
            try {
                provider = (SchedulerNameProvider) ClassFactory.getInstance().classForName(providerClass).newInstance();
            } catch (Exception e) {
                throw new SchedulerException("Cannot make the scheduler name provider " + providerClass, e);
            }
            props.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, provider.getSchedulerName());
        }
        Scheduler built = new StdSchedulerFactory(props).getScheduler();
        built.start();
        this.schedulerNameProvider = provider;
        this.scheduler = built;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    /**
     * Null unless the properties named one.
     */
    public SchedulerNameProvider getSchedulerNameProvider() {
        return schedulerNameProvider;
    }

    /**
     * Shuts the scheduler down after the running jobs end; the stored jobs stay.
     */
    public synchronized void shutdownScheduler() throws SchedulerException {
        Scheduler current = scheduler;
        scheduler = null;
        schedulerNameProvider = null;
        if (current != null) {
            current.shutdown(true);
        }
    }

    /**
     * Appoints the jobs appointed to the node oldAppointId to newAppointId.
     */
    public void changeAppointId(String oldAppointId, String newAppointId) throws SchedulerException {
        for (String group : scheduler.getJobGroupNames()) {
            for (JobKey key : scheduler.getJobKeys(GroupMatcher.jobGroupEquals(group))) {
                JobDetail detail = scheduler.getJobDetail(key);
                if (detail != null && StringUtils.equals(oldAppointId, detail.getJobDataMap().getString(APPOINT_ID))) {
                    detail.getJobDataMap().put(APPOINT_ID, newAppointId);
                    scheduler.addJob(detail, true, true);
                }
            }
        }
    }

    public Set<JobKey> getJobKeysByJobGroup(GroupMatcher<JobKey> matcher) throws SchedulerException {
        return scheduler.getJobKeys(matcher);
    }

    /**
     * Stores the job with its trigger.
     */
    public void addJob(JobDetail jobDetail, Trigger trigger) throws SchedulerException {
        scheduler.scheduleJob(jobDetail, trigger);
    }

    /**
     * Stores a trigger of a job stored already.
     */
    public void scheduleTrigger(Trigger trigger) throws SchedulerException {
        scheduler.scheduleJob(trigger);
    }

    public void removeJob(String name, String group) throws SchedulerException {
        scheduler.deleteJob(new JobKey(name, group));
    }

    public void pauseJob(String name, String group) throws SchedulerException {
        scheduler.pauseJob(new JobKey(name, group));
    }

    public void resumeJob(String name, String group) throws SchedulerException {
        scheduler.resumeJob(new JobKey(name, group));
    }

    /**
     * Resumes the job from now on: each trigger starts again at this moment instead of firing the
     * runs missed while it was paused.
     */
    public void resumeJobIgnoreMisfire(String name, String group) throws SchedulerException {
        Date now = new Date();
        for (Trigger trigger : getTriggersOfJob(name, group)) {
            TriggerKey key = trigger.getKey();
            if (scheduler.getTriggerState(key) == Trigger.TriggerState.PAUSED) {
                scheduler.rescheduleJob(key, trigger.getTriggerBuilder().startAt(now).build());
            }
        }
        scheduler.resumeJob(new JobKey(name, group));
    }

    public boolean jobExist(String name, String group) throws SchedulerException {
        return scheduler.checkExists(new JobKey(name, group));
    }

    /**
     * A copy of the job's triggers.
     */
    public List<Trigger> getTriggersOfJob(String name, String group) throws SchedulerException {
        return new ArrayList<Trigger>(scheduler.getTriggersOfJob(new JobKey(name, group)));
    }
}
