package com.fr.scheduler.job;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.Trigger;

import java.util.List;
import java.util.Map;

/**
 * What the schedule manager needs to schedule a job: its key, description, class, data and either
 * one trigger or a list of them.
 */
public class FineScheduleJobShell {

    private final String name;
    private final String group;
    private final String jobDescription;
    private final Class<? extends Job> clazz;
    private final Trigger trigger;
    private final List<Trigger> triggers;
    private final JobDataMap jobDataMap;

    private FineScheduleJobShell(Builder builder) {
        this.name = builder.name;
        this.group = builder.group;
        this.jobDescription = builder.jobDescription;
        this.clazz = builder.clazz;
        this.trigger = builder.trigger;
        this.triggers = builder.triggers;
        this.jobDataMap = builder.jobDataMap;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    public String getGroup() {
        return group;
    }

    public String getJobDescription() {
        return jobDescription;
    }

    public Class<? extends Job> getClazz() {
        return clazz;
    }

    public Trigger getTrigger() {
        return trigger;
    }

    public List<Trigger> getTriggers() {
        return triggers;
    }

    public JobDataMap getJobDataMap() {
        return jobDataMap;
    }

    /**
     * A job added again under the same name and group replaces the stored one: the job store
     * outlives the program, so the job a part adds at each start is there already.
     */
    public boolean isCleanExist() {
        return true;
    }

    public static class Builder {

        private String name;
        private String group;
        private String jobDescription;
        private Class<? extends Job> clazz;
        private Trigger trigger;
        private List<Trigger> triggers;
        private JobDataMap jobDataMap = new JobDataMap();

        private Builder() {
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder group(String group) {
            this.group = group;
            return this;
        }

        public Builder jobDescription(String jobDescription) {
            this.jobDescription = jobDescription;
            return this;
        }

        public Builder clazz(Class<? extends Job> clazz) {
            this.clazz = clazz;
            return this;
        }

        public Builder trigger(Trigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder triggers(List<Trigger> triggers) {
            this.triggers = triggers;
            return this;
        }

        /**
         * The entries are copied into the job's data map; null adds none.
         */
        public Builder jobInformation(Map<String, Object> jobInformation) {
            if (jobInformation != null) {
                this.jobDataMap.putAll(jobInformation);
            }
            return this;
        }

        public Builder jobDataMap(JobDataMap jobDataMap) {
            if (jobDataMap != null) {
                this.jobDataMap = jobDataMap;
            }
            return this;
        }

        public FineScheduleJobShell build() {
            return new FineScheduleJobShell(this);
        }
    }
}
