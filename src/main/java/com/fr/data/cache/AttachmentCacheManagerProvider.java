package com.fr.data.cache;

import com.fr.cache.Attachment;

/**
 * Finds the attachments that data (such as the image columns of a data set) refers to by id.
 */
public interface AttachmentCacheManagerProvider {

    /**
     * @return the attachment of the id, or null
     */
    Attachment getAttachment(String id);
}
