package com.fr.stable.script;

/**
 * A function contributed by a plugin: its formula name, a description and the class implementing
 * it.
 */
public class FunctionDef {

    private String name;
    private String description;
    private String className;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
