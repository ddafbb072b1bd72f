/*
 * Runs a Quartz job under a cluster lock so that a firing does work only when it can take that
 * lock. execute first skips the firing if the job's related module is absent or not running. It
 * then builds a lock from the group and name given by getTaskLockGroup and getTaskLockName, and
 * calls the abstract run with the current cluster node while holding it. Every error, from run or
 * from the surrounding steps, is logged and not rethrown.
 */
package com.fr.scheduler.job;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.lock.ClusterLock;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Module;
import com.fr.module.ModuleContext;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 在集群锁保护下执行的调度任务基类
 */
public abstract class FineScheduleJob extends FineJob {

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        try {
            if (!isReady()) {
                return;
            }
            ClusterLock l = ClusterBridge.getLockFactory().get(
                    getTaskLockGroup(context),
                    getTaskLockName(context));
            // When tryLock returns false the firing ends at once, with no waiting or retry.
            if (l.tryLock()) {
                try {
                    run(context, ClusterBridge.getView().getCurrent());
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                } finally {
                    // Unlocking in finally releases the lock even when run throws.
                    l.unlock();
                }
            }
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error("Errors occurred in scheduler job " + getClass() + e.getMessage(), e);
        }
    }

    private boolean isReady() {
        if (ModuleContext.isModuleRelevant(this.getClass())) {
            Module module = ModuleContext.getRelevantModule(this.getClass());
            // A relevant class whose module lookup returns null is treated like a stopped module.
            return (module != null && module.isRunning());
        }
        return true;
    }

    /**
     * By default the lock is keyed by the job key, so jobs with different keys never share a lock.
     */
    public String getTaskLockName(JobExecutionContext context) {
        return context.getJobDetail().getKey().getName();
    }

    public String getTaskLockGroup(JobExecutionContext context) {
        return context.getJobDetail().getKey().getGroup();
    }

    /**
     * 带有集群节点信息的方法
     *
     * @param context 上下文
     * @param current 集群节点信息
     * @throws Exception 异常
     */
    public abstract void run(JobExecutionContext context, ClusterNode current) throws Exception;

    /**
     * 无集群节点信息的方法
     *
     * @param context 上下文
     * @throws Exception 异常
     */
    public void run(JobExecutionContext context) throws Exception {

    }
}
