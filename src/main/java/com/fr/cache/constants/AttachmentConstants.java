package com.fr.cache.constants;

/**
 * Constants of the attachment store.
 */
public class AttachmentConstants {

    /**
     * The folder of attachment files, relative to the workspace.
     */
    public static final String DEFAULT_REPO = "assets/attach";

    private AttachmentConstants() {
    }
}
