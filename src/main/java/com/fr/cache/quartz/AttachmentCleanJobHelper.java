package com.fr.cache.quartz;

import com.fr.scheduler.ScheduleJobManager;
import org.quartz.JobDataMap;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Puts the clean job of the attachments on the scheduler (it waits there until the scheduler
 * starts).
 */
public class AttachmentCleanJobHelper {

    static final String JOB_NAME = "AttachmentCleanJob";
    static final String JOB_GROUP = "Attachment";

    /**
     * The temporary attachments live a day at least.
     */
    private static final long INTERVAL = TimeUnit.DAYS.toMillis(1);

    private AttachmentCleanJobHelper() {
    }

    /**
     * The job of this node, run once a day.
     */
    public static void addLocalCleanJob() {
        Trigger trigger = TriggerBuilder.newTrigger()
                .withIdentity(JOB_NAME, JOB_GROUP)
                .startAt(new Date(System.currentTimeMillis() + INTERVAL))
                .withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInMilliseconds(INTERVAL).repeatForever())
                .build();
        ScheduleJobManager.getInstance().addJob(JOB_NAME, JOB_GROUP, "Removes the temporary attachments",
                AttachmentCleanJob.class, trigger, new JobDataMap(new HashMap<String, Object>()));
    }
}
