package com.fr.cache.strategy;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.collections.FineCollections;
import com.fr.collections.api.FineLock;

import java.util.List;

/**
 * Removes attachments whose files other nodes may use as well (a cluster, or a repository shared
 * by nodes): under a lock of the collections service, so two nodes do not remove the same one at
 * once.
 */
public class SharedCleanStrategy implements AttachmentCleanStrategy {

    private static final SharedCleanStrategy STRATEGY = new SharedCleanStrategy();

    private SharedCleanStrategy() {
    }

    public static SharedCleanStrategy getStrategy() {
        return STRATEGY;
    }

    @Override
    public void removeAttachments(List<String> attachIds) {
        if (attachIds == null) {
            return;
        }
        FineLock lock = FineCollections.getInstance().getClient().getLock(SharedCleanStrategy.class.getName());
        lock.lock();
        try {
            for (String id : attachIds) {
                if (AttachmentSource.hasAttachment(id)) {
                    Attachment attachment = AttachmentSource.getAttachment(id);
                    AttachmentSource.removeAttachment(id);
                    attachment.remove();
                }
            }
        } finally {
            lock.unlock();
        }
    }
}
