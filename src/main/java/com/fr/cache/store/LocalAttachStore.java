package com.fr.cache.store;

import com.fr.cache.Attachment;
import com.fr.cache.type.AttachmentScope;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The attachment store of a single server: two maps in memory.
 */
public class LocalAttachStore implements AttachmentStore {

    private static final LocalAttachStore INSTANCE = new LocalAttachStore();

    private final Map<String, Attachment> attachments = new ConcurrentHashMap<String, Attachment>();
    private final Map<String, Attachment> delegates = new ConcurrentHashMap<String, Attachment>();

    private LocalAttachStore() {
    }

    public static LocalAttachStore getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean hasAttachment(String id) {
        return id != null && (attachments.containsKey(id) || delegates.containsKey(id));
    }

    @Override
    public void putAttachment(String id, Attachment attachment) {
        if (id != null && attachment != null) {
            attachments.put(id, attachment);
        }
    }

    @Override
    public void putDelegateAttachment(String id, Attachment attachment) {
        if (id != null && attachment != null) {
            delegates.put(id, attachment);
        }
    }

    @Override
    public Attachment getAttachment(String id) {
        if (id == null) {
            return null;
        }
        Attachment attachment = attachments.get(id);
        return attachment == null ? delegates.get(id) : attachment;
    }

    @Override
    public void removeAttachment(String id) {
        if (id != null) {
            attachments.remove(id);
            delegates.remove(id);
        }
    }

    @Override
    public int removeAllAttach() {
        int count = 0;
        for (Iterator<Attachment> it = attachments.values().iterator(); it.hasNext(); ) {
            it.next().remove();
            it.remove();
            count++;
        }
        return count;
    }

    @Override
    public void removeTempAttachment() {
        for (Iterator<Attachment> it = attachments.values().iterator(); it.hasNext(); ) {
            Attachment attachment = it.next();
            if (attachment.getAttachmentScope() == AttachmentScope.DEFAULT) {
                attachment.remove();
                it.remove();
            }
        }
    }
}
