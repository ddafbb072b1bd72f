package com.fr.cluster.engine.assist.monitor.message.template;

/**
 * The message templates of the cluster's reminders, by id.
 */
public enum ClusterMessageTemplate {

    /**
     * The members of the view and the nodes beating in the state service differ.
     */
    CLUSTER_MEMBER_ERROR_REMINDER_ID(90),

    /**
     * The state service cannot be reached.
     */
    STATE_SERVICE_CRASH_REMINDER_ID(91);

    private final int id;

    ClusterMessageTemplate(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
