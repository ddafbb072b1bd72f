package com.fr.io.base.arch;

import java.io.Serializable;

/**
 * One difference of a resource between two architectures (or one change of it): its kind, its
 * path relative to the work root and, for a created or updated file, its content.
 */
public class DiffElement implements Serializable {

    private static final long serialVersionUID = 2361398457364721935L;

    private static final String[] TYPE_NAMES = {"CREATE", "DELETE", "UPDATE", "SAME", "MKDIR"};

    /**
     * 0 create, 1 delete, 2 update, 3 same, 4 mkdir.
     */
    private final int type;
    private final String path;
    private final byte[] data;

    public DiffElement(int type, String path) {
        this(type, path, null);
    }

    public DiffElement(int type, String path, byte[] data) {
        this.type = type;
        this.path = path;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : String.valueOf(type);
    }

    public String getPath() {
        return path;
    }

    /**
     * The content, or null when the element carries none.
     */
    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return getTypeName() + ":" + path;
    }
}
