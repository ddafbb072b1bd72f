package com.fr.base;

import java.util.ArrayList;
import java.util.List;

/**
 * A parameter of several fields, stored as a JSON array in one column of a process table.
 */
public class MultiFieldParameter implements Cloneable {

    private String name;
    private String processName;
    private List<String> fieldNames = new ArrayList<String>();

    public MultiFieldParameter(String name, String processName, List<String> fieldNames) {
        this.name = name;
        this.processName = processName;
        this.fieldNames = new ArrayList<String>(fieldNames);
    }

    /**
     * @return the column the parameter is stored in
     */
    public String getName() {
        return name;
    }

    /**
     * @return the process whose table holds the parameter
     */
    public String getProcessName() {
        return processName;
    }

    public List<String> getAllFiledName() {
        return fieldNames;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        MultiFieldParameter clone = (MultiFieldParameter) super.clone();
        clone.fieldNames = new ArrayList<String>(fieldNames);
        return clone;
    }
}
