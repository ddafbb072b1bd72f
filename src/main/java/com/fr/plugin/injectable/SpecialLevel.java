package com.fr.plugin.injectable;

/**
 * Extension points that the registry handles apart from the others, each with the tag that a
 * plugin declares it under.
 */
public enum SpecialLevel {

    /**
     * A request action, taken as a {@code RequestInterceptor}.
     */
    ActionCMD("ActionCMD");

    private final String tagName;

    SpecialLevel(String tagName) {
        this.tagName = tagName;
    }

    public String getTagName() {
        return tagName;
    }
}
