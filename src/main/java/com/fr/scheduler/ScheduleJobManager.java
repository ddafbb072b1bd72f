/*
 * Keeps one shared manager in front of a Quartz Scheduler: init stores the scheduler and attaches
 * the scheduler and job listeners, then replays the work that was deferred. Until init has run,
 * and again after destroy, the scheduler field is null, so add and remove requests are parked in
 * two bounded queues instead of failing. Once the field is set, job shells pass through configJob,
 * which builds a JobDetail and hands it with its triggers to FineScheduler. State and fire-time
 * queries read either FineScheduler or the stored scheduler directly. A separate concurrent
 * registry holds extra job listeners, each paired with a filter and keyed by listener name.
 */
package com.fr.scheduler;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.lock.ClusterLock;
import com.fr.general.ComparatorUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.scheduler.job.FineScheduleJob;
import com.fr.scheduler.job.FineScheduleJobShell;
import com.fr.scheduler.job.JobState;
import com.fr.scheduler.listener.FineJobListener;
import com.fr.scheduler.listener.FineJobTenantListener;
import com.fr.scheduler.listener.FineSchedulerListener;
import com.fr.scheduler.listener.ScheduleJobListenerFilter;
import com.fr.scheduler.tool.FineJobBuilder;
import com.fr.scheduler.tool.FineScheduler;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.collections.combination.Pair;
import com.fr.tenant.config.TenantConfig;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.JobListener;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.impl.matchers.GroupMatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.jetbrains.annotations.Nullable;

/**
 * 调度管理器
 */
public class ScheduleJobManager {

    /**
     * Built eagerly; the private constructor makes this the only instance, reached through
     * getInstance.
     */
    private static final ScheduleJobManager SCHEDULE_JOB_MANAGER = new ScheduleJobManager();


    /**
     * Volatile so that a null check in waitForAddExecute or waitForRemoveExecute on one thread
     * sees the value that init or destroy wrote on another; null is the signal to defer work.
     */
    private volatile Scheduler scheduler = null;

    /**
     * Keyed by JobListener.getName(), so two listeners with the same name cannot both be held; 16
     * is only the initial capacity.
     */
    private ConcurrentHashMap<String, Pair<JobListener, ScheduleJobListenerFilter>> jobListeners = new ConcurrentHashMap<String, Pair<JobListener, ScheduleJobListenerFilter>>(16);

    /**
     * Holds removals requested while no scheduler is set; capacity 128, and BlockingQueue.add
     * throws IllegalStateException once it is full instead of waiting.
     */
    private BlockingQueue<FineScheduleJobShell> blockingRemoveQueue = new LinkedBlockingQueue<FineScheduleJobShell>(128);

    /**
     * Same scheme as the removal queue, for add requests, with the same 128-element bound and
     * IllegalStateException when full.
     */
    private BlockingQueue<FineScheduleJobShell> blockingAddQueue = new LinkedBlockingQueue<FineScheduleJobShell>(128);

    private ScheduleJobManager() {
    }


    /**
     * 初始化JobManager
     *
     * @param scheduler 调度器
     */
    public void init(Scheduler scheduler) {
        // A failure while attaching listeners is only logged; the scheduler field stays set and
        // the queued work below is still replayed.
        try {

            // Assigned before the listeners are attached, so from this point new add or remove
            // calls go straight to the scheduler rather than into the queues.
            this.scheduler = scheduler;

            //给scheduler添加监听器
            scheduler.getListenerManager().addSchedulerListener(new FineSchedulerListener());


            //给FineScheduler添加监听器
            scheduler.getListenerManager().addJobListener(new FineJobListener());

            // The tenant listener is attached only if multi-tenancy is on at the moment init runs;
            // turning it on later does not attach it.
            if (TenantConfig.getInstance().isMultiTenantOpen()) {
                scheduler.getListenerManager().addJobListener(new FineJobTenantListener());
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        // All queued removals run before any queued add, whatever order they arrived in: add(A)
        // then remove(A) before init leaves A scheduled afterwards.
        executeRemoveQueueTask();

        executeAddQueueTask();
    }


    private void executeRemoveQueueTask() {
        // The size is read once, so only entries present now are drained; with the scheduler
        // already set, no new entries arrive during the loop.
        int size = blockingRemoveQueue.size();
        for (int i = 0; i < size; i++) {
            FineScheduleJobShell job = blockingRemoveQueue.poll();
            // The scheduler is non-null by now, so this call acts at once instead of queueing the
            // shell again.
            removeJobWithoutException(job);
        }
    }


    private void executeAddQueueTask() {
        int size = blockingAddQueue.size();
        for (int i = 0; i < size; i++) {
            FineScheduleJobShell job = blockingAddQueue.poll();
            addJobWithoutException(job);
        }
    }


    /**
     * Returns true when the shell was queued, in which case the caller must stop; false means a
     * scheduler is present and the caller should act now.
     */
    private boolean waitForRemoveExecute(FineScheduleJobShell jobShell) {
        if (scheduler == null) {
            blockingRemoveQueue.add(jobShell);
            return true;
        }

        return false;
    }


    private boolean waitForAddExecute(FineScheduleJobShell jobShell) {
        if (scheduler == null) {
            blockingAddQueue.add(jobShell);
            return true;
        }

        return false;
    }


    /**
     * 销毁
     */
    public void destroy() {
        // Only clears the field; listeners and jobs already in Quartz are left alone, and later
        // add or remove calls queue until init runs again.
        scheduler = null;
    }


    /**
     * 获取自身单例
     *
     * @return {@link ScheduleJobManager}
     */
    public static ScheduleJobManager getInstance() {
        return SCHEDULE_JOB_MANAGER;
    }


    /**
     * 修改Id
     *
     * @param oldAppointId 旧Id
     * @param newAppointId 新Id
     */
    public void changeAppointId(String oldAppointId, String newAppointId) {
        // A SchedulerException is logged and swallowed, so callers cannot tell whether the id
        // change happened.
        try {
            FineScheduler.getInstance().changeAppointId(oldAppointId, newAppointId);
        } catch (SchedulerException e) {
            FineLoggerFactory.getLogger().error("Change appointId failed.", e);
        }
    }


    /**
     * Unlike addJobWithoutException, a SchedulerException from configJob is logged and rethrown; a
     * deferred shell returns normally, so a caller cannot tell queued from scheduled.
     */
    public void addJob(FineScheduleJobShell jobShell) throws SchedulerException {
        if (waitForAddExecute(jobShell)) {
            return;
        }


        try {
            configJob(jobShell);
        } catch (SchedulerException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            throw e;
        }
    }


    /**
     * Any exception, not just SchedulerException, is logged and swallowed.
     */
    public void addJobWithoutException(FineScheduleJobShell jobShell) {
        if (waitForAddExecute(jobShell)) {
            return;
        }

        try {
            configJob(jobShell);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }


    /**
     * Reads the stored scheduler directly, so it must be called after init; the Set removes
     * duplicate keys when one job runs more than once at the same time.
     */
    public Set<JobKey> getCurrentlyExecutingJobs() throws SchedulerException {
        Set<JobKey> jobs = new HashSet<JobKey>();
        List<JobExecutionContext> executeJobs = scheduler.getCurrentlyExecutingJobs();
        for (JobExecutionContext executeJob : executeJobs) {
            JobDetail jobDetail = executeJob.getJobDetail();
            jobs.add(jobDetail.getKey());
        }

        return jobs;
    }


    public Set<JobKey> getJobByJobGroup(String jobGroup) throws SchedulerException {
        // GroupMatcher.jobGroupEquals matches the group name exactly, not by prefix.
        return FineScheduler.getInstance().getJobKeysByJobGroup(GroupMatcher.<JobKey>jobGroupEquals(jobGroup));
    }


    /**
     * Order matters: an existing job is removed first (when requested), then a fresh JobDetail is
     * built and registered together with its first trigger.
     */
    private void configJob(FineScheduleJobShell scheduleJobShell) throws SchedulerException {
        //如果任务需要清空，就检查下是不是存在
        if (scheduleJobShell.isCleanExist() && checkJobIsExist(scheduleJobShell.getName(), scheduleJobShell.getGroup())) {
            removeJob(scheduleJobShell.getName(), scheduleJobShell.getGroup());
        }

        // Built before the trigger branch, so both branches register the same JobDetail.
        JobDetail fineJob = FineJobBuilder.fromFineJobProvider(scheduleJobShell);

        //只有一个触发器的话直接配，否则需要一个个配置触发器
        if (scheduleJobShell.getTrigger() != null) {
            FineScheduler.getInstance().addJob(fineJob, scheduleJobShell.getTrigger());
        } else {
            List<Trigger> triggers = scheduleJobShell.getTriggers();
            if (triggers == null) {
                // With neither a single trigger nor a list, nothing is registered at all; an empty
                // list also registers nothing, because the loop never runs.
                return;
            }

            for (int i = 0; i < triggers.size(); i++) {
                Trigger trigger = triggers.get(i);
                // Only the first trigger goes in with the JobDetail; for [t1, t2, t3], t1 is
                // passed to addJob and t2 and t3 go through scheduleTrigger on their own.
                if (i == 0) {
                    FineScheduler.getInstance().addJob(fineJob, trigger);
                } else {
                    FineScheduler.getInstance().scheduleTrigger(trigger);
                }
            }
        }
    }


    /**
     * 加任务
     *
     * @param taskId            任务id
     * @param taskName          任务组名称
     * @param description       任务描述
     * @param scheduleJobClass  任务类
     * @param scheduleTriggers  触发类
     * @param jobInformationMap 任务需要的信息
     */
    public void addJob(String taskId,
                       String taskName,
                       String description,
                       Class<? extends FineScheduleJob> scheduleJobClass,
                       List<Trigger> scheduleTriggers,
                       Map<String, Object> jobInformationMap) {
        // The list variant goes through addJobWithoutException, so failures are logged and never
        // thrown.
        addJobWithoutException(FineScheduleJobShell.newBuilder().name(taskId).group(taskName).
                jobDescription(description).clazz(scheduleJobClass).triggers(scheduleTriggers).jobInformation(jobInformationMap).build());
    }


    public void addJob(String taskId,
                       String taskName,
                       String description,
                       Class<? extends FineScheduleJob> scheduleJobClass,
                       Trigger scheduleTrigger,
                       Map<String, Object> jobInformationMap) throws Exception {
        // This single-trigger Map variant calls the throwing addJob, so a SchedulerException
        // reaches the caller.
        addJob(FineScheduleJobShell.newBuilder().name(taskId).group(taskName).
                jobDescription(description).clazz(scheduleJobClass).trigger(scheduleTrigger).jobInformation(jobInformationMap).build());
    }


    public void addJob(String taskId,
                       String taskName,
                       String description,
                       Class<? extends FineScheduleJob> scheduleJobClass,
                       Trigger scheduleTrigger,
                       JobDataMap jobInformationMap) {
        // This JobDataMap variant swallows and logs failures, unlike the Map variant above.
        addJobWithoutException(FineScheduleJobShell.newBuilder().name(taskId).group(taskName).
                jobDescription(description).clazz(scheduleJobClass).trigger(scheduleTrigger).jobDataMap(jobInformationMap).build());
    }


    public void addJobInConcurrency(FineScheduleJobShell jobShell) throws Exception {
        // The cluster lock is keyed on this manager, so concurrent callers of this method, on this
        // node or other cluster nodes, add jobs one at a time; finally releases it even when
        // addJob throws.
        ClusterLock lock = ClusterBridge.getLockFactory().get(this);
        try {
            lock.lock();
            addJob(jobShell);
        } finally {
            lock.unlock();
        }

    }

    /**
     * 删除任务
     *
     * @param taskId    任务id
     * @param groupName 组名称
     */
    public void removeJob(final String taskId, final String groupName) {
        // The shell carries only name and group, which is all that removal reads.
        removeJobWithoutException(FineScheduleJobShell.newBuilder().name(taskId).group(groupName).build());
    }


    public void removeJobWithoutException(FineScheduleJobShell jobShell) {
        if (waitForRemoveExecute(jobShell)) {
            return;
        }

        // A job that is absent is skipped silently; a failure in the existence check also reads as
        // absent, because checkJobIsExist returns false on error.
        if (checkJobIsExist(jobShell.getName(), jobShell.getGroup())) {
            try {
                //删除任务
                FineScheduler.getInstance().removeJob(jobShell.getName(), jobShell.getGroup());
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }


    /**
     * 暂停任务
     *
     * @param taskId    任务id
     * @param groupName 组名称
     */
    public void pauseJob(final String taskId, final String groupName) {
        // Failures are logged and not thrown, so a caller cannot tell whether the pause took
        // effect.
        try {
            //暂停任务
            FineScheduler.getInstance().pauseJob(taskId, groupName);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 恢复任务
     *
     * @param taskId    任务id
     * @param groupName 组名称
     */
    public void resumeJob(final String taskId, final String groupName) {
        // Same handling as pauseJob: errors are logged, never propagated.
        try {
            //恢复任务
            FineScheduler.getInstance().resumeJob(taskId, groupName);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }


    public void resumeJobIgnoreMisfire(final String taskName, final String groupName) {
        try {
            // Errors are logged and swallowed, as in resumeJob.
            FineScheduler.getInstance().resumeJobIgnoreMisfire(taskName, groupName);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 获取正在执行的任务名
     *
     * @return 任务名
     */
    public String[] getCurrentlyExecutingJobNames() {
        // Before init the call on the null scheduler throws NullPointerException, which the catch
        // turns into an empty array, as it does for any other error.
        try {
            List<String> jobNames = new ArrayList<String>();
            List executingJobList = scheduler.getCurrentlyExecutingJobs();
            if (executingJobList != null && executingJobList.size() > 0) {
                for (Object executingJob : executingJobList) {
                    JobExecutionContext context = (JobExecutionContext) executingJob;
                    JobKey key = context.getJobDetail().getKey();
                    // Only the name part of the key is collected, so jobs in different groups can
                    // yield the same name twice.
                    jobNames.add(key.getName());
                }

                return jobNames.toArray(new String[0]);
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        return ArrayUtils.EMPTY_STRING_ARRAY;
    }


    /**
     * 获取任务是否正在执行
     *
     * @param jobName 任务名
     * @return 任务是否正在执行
     */
    public boolean checkJobIsExecuting(String jobName) {
        // Every executing job is compared. The suffixes cover derived
        // job names: for jobName "a", names such as "a_restart_1" count as executing.
        try {
            // Unlike isJobExecuting, only the name is compared and the group is ignored; any
            // error, including a call before init, is logged and reported as false.
            List executingJobList = scheduler.getCurrentlyExecutingJobs();
            if (executingJobList != null && executingJobList.size() > 0) {
                for (Object executingJob : executingJobList) {
                    JobExecutionContext context = (JobExecutionContext) executingJob;
                    JobKey key = context.getJobDetail().getKey();
                    String currentJobName = key.getName();
                    if (ComparatorUtils.equals(currentJobName, jobName)
                            || currentJobName.startsWith(jobName + "_onceTrigger_")
                            || currentJobName.startsWith(jobName + "_restart_")
                            || currentJobName.startsWith(jobName + "_ExecuteJob_")
                            || currentJobName.startsWith(jobName + "_ResultJob_")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        return false;
    }


    @Nullable
    public Date getTriggersNextFireTime(List<Trigger> triggerList) {
        // Returns the earliest next fire time: triggers due at 10:00 and 09:00 give 09:00; a null
        // or empty list, or any exception, gives null.
        try {
            if (triggerList == null || triggerList.isEmpty()) {
                return null;
            }
            Date result = null;

            for (Trigger aTriggerList : triggerList) {
                if (result == null || aTriggerList.getNextFireTime().getTime() < result.getTime()) {
                    result = aTriggerList.getNextFireTime();
                }
            }

            return result;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        return null;
    }


    @Nullable
    public Date getJobNextFireTime(String jobName, String jobGroup) {
        try {
            // Trigger lookup goes through FineScheduler rather than the stored scheduler, so this
            // does not depend on init having run.
            List<Trigger> triggers = FineScheduler.getInstance().getTriggersOfJob(jobName, jobGroup);
            return getTriggersNextFireTime(triggers);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        return null;
    }


    /**
     * 获取任务是否存在scheduler中
     *
     * @param jobName  名称
     * @param jobGroup 组名称
     * @return 是否存在
     */
    public boolean checkJobIsExist(String jobName, String jobGroup) {
        try {
            // An exception is logged and reported as false, which callers cannot tell apart from a
            // job that does not exist.
            return FineScheduler.getInstance().jobExist(jobName, jobGroup);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        return false;
    }


    public void registerJobListener(JobListener jobListener, ScheduleJobListenerFilter jobListenerFilter) {
        // A null listener or filter is ignored silently; putIfAbsent keeps the first pair
        // registered under a name, so re-registering does not replace it.
        if (jobListener != null && jobListenerFilter != null) {
            //如果原来就没有的话才put
            this.jobListeners.putIfAbsent(jobListener.getName(), new Pair<JobListener, ScheduleJobListenerFilter>(jobListener, jobListenerFilter));
        }
    }


    public void unregisterJobListener(String jobListenerName) {
        // Removing an unknown name does nothing.
        jobListeners.remove(jobListenerName);
    }


    public boolean checkJobListenerIsExist(String jobListenerName) {
        return jobListeners.containsKey(jobListenerName);
    }


    public Collection<Pair<JobListener, ScheduleJobListenerFilter>> getJobListeners() {
        // ConcurrentHashMap.values() is a live view, so registrations and removals made later show
        // up in the returned collection.
        return jobListeners.values();
    }


    public boolean jobExists(final String jobName, final String jobGroup) throws SchedulerException {
        // Same lookup as checkJobIsExist, but exceptions propagate instead of reading as false.
        return FineScheduler.getInstance().jobExist(jobName, jobGroup);
    }


    public List<? extends Trigger> getTriggersOfJob(final String jobName, final String jobGroup) throws SchedulerException {
        return FineScheduler.getInstance().getTriggersOfJob(jobName, jobGroup);
    }


    /**
     * Uses the stored scheduler, so call only after init; both name and group must match exactly,
     * and derived names such as "_restart_" suffixes do not count.
     */
    public boolean isJobExecuting(final String jobName, final String jobGroup) throws SchedulerException {
        List executingJobs = scheduler.getCurrentlyExecutingJobs();
        for (Object executingJob : executingJobs) {
            JobExecutionContext context = (JobExecutionContext) executingJob;
            JobKey key = context.getJobDetail().getKey();
            if (StringUtils.equals(key.getName(), jobName) && StringUtils.equals(key.getGroup(), jobGroup)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Checks run in a fixed order and the first match wins: a missing job and a job whose only
     * trigger is COMPLETE both give COMPLETED; executing beats paused; then any single PAUSED
     * trigger gives PAUSED; otherwise RUNNING.
     */
    public JobState getJobState(final String jobName, final String jobGroup) throws SchedulerException {
        if (!jobExists(jobName, jobGroup)) {
            return JobState.COMPLETED;
        }

        List<? extends Trigger> triggers = getTriggersOfJob(jobName, jobGroup);
        if (triggers.size() == 1 && scheduler.getTriggerState(triggers.get(0).getKey()) == Trigger.TriggerState.COMPLETE) {
            return JobState.COMPLETED;
        }

        // Placed before the pause scan, so a job with one paused trigger that is running right now
        // is reported as EXECUTING.
        if (isJobExecuting(jobName, jobGroup)) {
            return JobState.EXECUTING;
        }

        for (Trigger trigger : triggers) {
            if (scheduler.getTriggerState(trigger.getKey()) == Trigger.TriggerState.PAUSED) {
                return JobState.PAUSED;
            }
        }

        return JobState.RUNNING;
    }


    /**
     * Gives the most recent previous fire time across all the job's triggers; it throws if the job
     * is missing or if no trigger has ever fired.
     */
    public Date getPreFireTime(final String jobName, final String jobGroup) throws SchedulerException {
        assureJobExists(jobName, jobGroup);

        final List<? extends Trigger> triggers = getTriggersOfJob(jobName, jobGroup);

        List<Date> previousFireTimeList = new ArrayList<Date>();

        for (Trigger trigger : triggers) {
            final Date previousFireTime = trigger.getPreviousFireTime();

            if (previousFireTime != null) {
                previousFireTimeList.add(previousFireTime);
            }
        }

        if (previousFireTimeList.isEmpty()) {
            throw new SchedulerException("Job never fired. JobName: " + jobName + " JobGroup: " + jobGroup);
        }

        // Ascending sort followed by reverse puts the latest date first: fires at 08:00 and 09:30
        // give 09:30.
        Collections.sort(previousFireTimeList);
        Collections.reverse(previousFireTimeList);

        return previousFireTimeList.get(0);
    }


    /**
     * Gives the earliest upcoming fire time across triggers that still have one; it throws if the
     * job is missing or if none will fire again.
     */
    public Date getNextFireTime(final String jobName, final String jobGroup) throws SchedulerException {
        assureJobExists(jobName, jobGroup);

        final List<? extends Trigger> triggers = getTriggersOfJob(jobName, jobGroup);

        List<Date> nextFireTimeList = new ArrayList<Date>();

        for (Trigger trigger : triggers) {
            final Date nextFireTime = trigger.getNextFireTime();

            if (nextFireTime != null) {
                nextFireTimeList.add(nextFireTime);
            }
        }

        if (nextFireTimeList.isEmpty()) {
            throw new SchedulerException("Job will never fire. JobName: " + jobName + " JobGroup: " + jobGroup);
        }

        // Ascending order puts the soonest date first: 14:00 and 11:00 give 11:00.
        Collections.sort(nextFireTimeList);

        return nextFireTimeList.get(0);
    }


    /**
     * Shared guard for the two fire-time lookups, so a missing job is reported as an exception
     * rather than an empty result.
     */
    private void assureJobExists(final String jobName, final String jobGroup) throws SchedulerException {
        if (!jobExists(jobName, jobGroup)) {
            throw new SchedulerException("No such job or job has finished. JobName: " + jobName + " JobGroup: " + jobGroup);
        }
    }
}
