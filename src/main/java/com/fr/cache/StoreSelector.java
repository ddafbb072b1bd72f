package com.fr.cache;

import com.fr.cache.store.AttachmentStore;
import com.fr.cache.store.LocalAttachStore;

/**
 * Chooses the attachment store: the one set at start (a cluster store in a cluster), else the
 * local one.
 */
public class StoreSelector {

    private static volatile AttachmentStore store;

    private StoreSelector() {
    }

    public static AttachmentStore select() {
        AttachmentStore selected = store;
        return selected == null ? LocalAttachStore.getInstance() : selected;
    }

    /**
     * Sets the store; null goes back to the local one.
     */
    public static void set(AttachmentStore attachmentStore) {
        store = attachmentStore;
    }
}
