package com.fr.cache.strategy;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;

import java.util.List;

/**
 * Removes attachments on this server alone: each known one is dropped from the store and its file
 * deleted.
 */
public class LocalCleanStrategy implements AttachmentCleanStrategy {

    private static final LocalCleanStrategy STRATEGY = new LocalCleanStrategy();

    private LocalCleanStrategy() {
    }

    public static LocalCleanStrategy getStrategy() {
        return STRATEGY;
    }

    @Override
    public void removeAttachments(List<String> attachIds) {
        if (attachIds == null) {
            return;
        }
        for (String id : attachIds) {
            if (AttachmentSource.hasAttachment(id)) {
                Attachment attachment = AttachmentSource.getAttachment(id);
                AttachmentSource.removeAttachment(id);
                attachment.remove();
            }
        }
    }
}
