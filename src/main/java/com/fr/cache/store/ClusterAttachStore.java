package com.fr.cache.store;

import com.fr.cache.Attachment;
import com.fr.cache.type.AttachmentScope;
import com.fr.collections.FineCollections;

import java.util.Iterator;
import java.util.Map;

/**
 * The attachment store of a cluster: two maps shared by the nodes through the collections
 * service, so an attachment put on one node is found on the others.
 */
public class ClusterAttachStore implements AttachmentStore {

    private static final ClusterAttachStore STORE = new ClusterAttachStore();

    private static final String ATTACHMENTS = "FINE_ATTACHMENTS";
    private static final String DELEGATES = "FINE_ATTACHMENT_DELEGATES";

    private ClusterAttachStore() {
    }

    public static ClusterAttachStore getClusterStore() {
        return STORE;
    }

    private static Map<String, Attachment> attachments() {
        return FineCollections.getInstance().getClient().getMap(ATTACHMENTS);
    }

    private static Map<String, Attachment> delegates() {
        return FineCollections.getInstance().getClient().getMap(DELEGATES);
    }

    @Override
    public boolean hasAttachment(String id) {
        return id != null && (attachments().containsKey(id) || delegates().containsKey(id));
    }

    @Override
    public void putAttachment(String id, Attachment attachment) {
        if (id != null && attachment != null) {
            attachments().put(id, attachment);
        }
    }

    @Override
    public void putDelegateAttachment(String id, Attachment attachment) {
        if (id != null && attachment != null) {
            delegates().put(id, attachment);
        }
    }

    @Override
    public Attachment getAttachment(String id) {
        if (id == null) {
            return null;
        }
        Attachment attachment = attachments().get(id);
        return attachment == null ? delegates().get(id) : attachment;
    }

    @Override
    public void removeAttachment(String id) {
        if (id != null) {
            attachments().remove(id);
            delegates().remove(id);
        }
    }

    @Override
    public int removeAllAttach() {
        int count = 0;
        for (Iterator<Attachment> it = attachments().values().iterator(); it.hasNext(); ) {
            it.next().remove();
            it.remove();
            count++;
        }
        return count;
    }

    @Override
    public void removeTempAttachment() {
        for (Iterator<Attachment> it = attachments().values().iterator(); it.hasNext(); ) {
            Attachment attachment = it.next();
            if (attachment.getAttachmentScope() == AttachmentScope.DEFAULT) {
                attachment.remove();
                it.remove();
            }
        }
    }
}
