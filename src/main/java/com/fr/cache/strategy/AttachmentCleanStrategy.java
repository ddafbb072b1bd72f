package com.fr.cache.strategy;

import java.util.List;

/**
 * How attachments that are no longer needed are removed.
 */
public interface AttachmentCleanStrategy {

    /**
     * Removes the attachments with the ids, with their files.
     */
    void removeAttachments(List<String> attachIds);
}
