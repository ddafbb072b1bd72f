package com.fr.data.cache;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;

/**
 * Finds attachments in the attachment store of the program.
 */
public class AttachmentCacheManagerImpl implements AttachmentCacheManagerProvider {

    private static final AttachmentCacheManagerImpl INSTANCE = new AttachmentCacheManagerImpl();

    private AttachmentCacheManagerImpl() {
    }

    public static AttachmentCacheManagerImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public Attachment getAttachment(String id) {
        return AttachmentSource.getAttachment(id);
    }
}
