package com.fr.cluster.engine.member.consistence.probe.jar;

/**
 * How the jars of a node differ from the reference node's.
 */
public enum JarExceptionType {

    /**
     * A jar of the reference node that the node lacks.
     */
    MISSING("Missing jars: "),

    /**
     * A jar of the node that the reference node lacks.
     */
    REDUNDANT("Redundant jars: "),

    /**
     * A jar of the same name with other contents.
     */
    DIFFERENT("Different jars: ");

    private final String description;

    JarExceptionType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
