package com.fr.cache.store;

import com.fr.cache.Attachment;

/**
 * Where the attachments are kept, by id. Attachments that outlive a clean-up (those of scope
 * RESTART and HOLDER) are kept apart, in the delegate area.
 */
public interface AttachmentStore {

    boolean hasAttachment(String id);

    void putAttachment(String id, Attachment attachment);

    void putDelegateAttachment(String id, Attachment attachment);

    /**
     * The attachment with the id, from either area, or null.
     */
    Attachment getAttachment(String id);

    /**
     * Forgets the attachment with the id; its file stays.
     */
    void removeAttachment(String id);

    /**
     * Removes the attachments outside the delegate area, with their files.
     *
     * @return how many were removed
     */
    int removeAllAttach();

    /**
     * Removes the temporary (DEFAULT scope) attachments, with their files.
     */
    void removeTempAttachment();
}
