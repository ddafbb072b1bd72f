/*
 * Routes attachment lookups, stores and removals to the store StoreSelector returns at call time,
 * and batch removal to a clean strategy. Holder and restart scoped attachments go to the store's
 * delegate slot, all others to its main slot. A lookup miss for a non-empty id never returns null:
 * it builds an attachment from the id and caches it.
 */
package com.fr.cache;

import com.fr.cache.constants.AttachmentConstants;
import com.fr.cache.store.AttachmentStore;
import com.fr.cache.strategy.AttachmentCleanStrategy;
import com.fr.cache.strategy.LocalCleanStrategy;
import com.fr.cache.type.AttachmentScope;
import com.fr.stable.StringUtils;

import java.util.List;

/**
 * Static entry point for attachments, delegating to the store StoreSelector chooses at each call.
 */
public class AttachmentSource {
    /**
     * Asked of StoreSelector at each call, so a later StoreSelector.set, such as the activator's,
     * takes effect.
     */
    private static AttachmentStore store() {
        return StoreSelector.select();
    }
    /**
     * Set by the activator and cleared to null on stop; removeAttachments then falls back to the
     * local strategy and keeps it.
     */
    private static AttachmentCleanStrategy cleanStrategy;

    public static boolean hasAttachment(String id) {
        return store().hasAttachment(id);
    }

    // 根据AttachmentScope分类存放
    public static void putAttachment(String id, Attachment attachment) {
        AttachmentScope attachmentScope = attachment.getAttachmentScope();
        if (AttachmentScope.RESTART.equals(attachmentScope) || AttachmentScope.HOLDER.equals(attachmentScope)) {
            putDelegateAttachment(id, attachment);
        } else {
            store().putAttachment(id, attachment);
        }
    }

    public static void putDelegateAttachment(String id, Attachment attachment) {
        store().putDelegateAttachment(id, attachment);
    }

    // 根据AttachmentScope区分进行查找
    public static Attachment getAttachment(String id) {
        if (StringUtils.isEmpty(id)) return null;
        Attachment attachment = store().getAttachment(id);
        if (attachment == null) {
            // 缓存中没有时，按文件名生成附件并放入缓存
            AttachmentFileBase attachmentFile = new AttachmentFileBase(null, null);
            attachmentFile.setFileName(id);
            String repository = attachmentFile.getRepository();
            // A repository that is neither the default one nor contains the holder scope value
            // yields a DEFAULT attachment in the main slot; otherwise a HOLDER attachment goes to
            // the delegate slot.
            if (!repository.equals(AttachmentConstants.DEFAULT_REPO) && !repository.contains(AttachmentScope.HOLDER.getValue())) {
                attachment = new Attachment(id, null, null, attachmentFile,  AttachmentScope.DEFAULT);
                putAttachment(id, attachment);
            } else {
                attachment = new Attachment(id, null, null, attachmentFile, AttachmentScope.HOLDER);
                putDelegateAttachment(id, attachment);
            }
        }

        return attachment;
    }

    public static void removeAttachment(String id) {
        store().removeAttachment(id);
    }

    public static void removeAttachments(List<String> attachIds) {
        if (cleanStrategy == null) {
            cleanStrategy = LocalCleanStrategy.getStrategy();
        }
        cleanStrategy.removeAttachments(attachIds);
    }


    public static void setCleanStrategy(AttachmentCleanStrategy cleanStrategy) {
        AttachmentSource.cleanStrategy = cleanStrategy;
    }

    public static int removeAllAttach() {
        return store().removeAllAttach();
    }

    public static void removeTempAttachment() {
        store().removeTempAttachment();
    }
}
