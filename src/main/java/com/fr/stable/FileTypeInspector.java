package com.fr.stable;

/**
 * How uploaded files are checked by their type; settings keep it as its int code.
 */
public enum FileTypeInspector {

    /**
     * Only the file types of a white list are accepted.
     */
    WHITE_LIST(0);

    private final int type;

    FileTypeInspector(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * @return the inspector of the code, WHITE_LIST for a code none has
     */
    public static FileTypeInspector parse(int type) {
        for (FileTypeInspector inspector : values()) {
            if (inspector.type == type) {
                return inspector;
            }
        }
        return WHITE_LIST;
    }
}
