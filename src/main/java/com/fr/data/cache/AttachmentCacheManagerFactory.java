package com.fr.data.cache;

/**
 * Holds the provider of attachments for data, set while the attachment module runs.
 */
public class AttachmentCacheManagerFactory {

    private static volatile AttachmentCacheManagerProvider provider;

    private AttachmentCacheManagerFactory() {
    }

    /**
     * Sets the provider; null when the attachment module stops.
     */
    public static void setProvider(AttachmentCacheManagerProvider provider) {
        AttachmentCacheManagerFactory.provider = provider;
    }

    /**
     * @return the provider, or null while the attachment module is not running
     */
    public static AttachmentCacheManagerProvider getProvider() {
        return provider;
    }
}
