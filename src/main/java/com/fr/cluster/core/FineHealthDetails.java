package com.fr.cluster.core;

import com.fr.stable.AssistUtils;

import java.io.Serializable;

/**
 * The health of one module on one node, as the health recorder keeps it and other nodes read it.
 */
public class FineHealthDetails implements Serializable {

    private static final long serialVersionUID = 5179398871460557112L;

    /**
     * The modules whose health is watched.
     */
    public enum Type {
        CLUSTER_MEMBER_MODULE, STATE_SERVICE_MODULE
    }

    /**
     * How a module is.
     */
    public enum Level {
        HEALTH, DEATH
    }

    /**
     * How much a failing module matters; a module that is DEATH at FATAL sends a reminder.
     */
    public enum Priority {
        DANGER, FATAL
    }

    private final String node;
    private final Type moduleType;
    private final Level level;
    private final String details;
    private final Priority priority;

    public FineHealthDetails(String node, Type moduleType, Level level, String details, Priority priority) {
        this.node = node;
        this.moduleType = moduleType;
        this.level = level;
        this.details = details;
        this.priority = priority;
    }

    /**
     * The node the details are about.
     */
    public String getNode() {
        return node;
    }

    public Type moduleType() {
        return moduleType;
    }

    public Level getLevel() {
        return level;
    }

    public String getDetails() {
        return details;
    }

    public Priority getPriority() {
        return priority;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FineHealthDetails)) {
            return false;
        }
        FineHealthDetails other = (FineHealthDetails) obj;
        return AssistUtils.equals(node, other.node)
                && moduleType == other.moduleType
                && level == other.level
                && priority == other.priority
                && AssistUtils.equals(details, other.details);
    }

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(node, moduleType, level, details, priority);
    }

    @Override
    public String toString() {
        return node + " " + moduleType + " " + level + " " + priority + ": " + details;
    }
}
