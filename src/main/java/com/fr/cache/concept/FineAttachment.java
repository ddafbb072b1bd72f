package com.fr.cache.concept;

import com.fr.cache.type.AttachmentScope;

import java.io.Serializable;

/**
 * A file kept for the pages of the server (an image, an upload...), known by its id.
 */
public interface FineAttachment extends Serializable {

    String getID();

    /**
     * The kind of content, such as "image".
     */
    String getType();

    /**
     * The file name shown to users.
     */
    String getFilename();

    void setFilename(String filename);

    /**
     * The content of the file; null when it cannot be read.
     */
    byte[] getBytes();

    AttachmentScope getAttachmentScope();

    /**
     * When the file was written, in milliseconds since 1970.
     */
    long getCreateTime();

    /**
     * Whether the file is still there.
     */
    boolean exist();
}
