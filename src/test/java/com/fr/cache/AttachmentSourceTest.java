package com.fr.cache;

import com.fr.cache.activator.AttachmentActivator;
import com.fr.cache.factory.AttachmentFileManager;
import com.fr.cache.store.ClusterAttachStore;
import com.fr.cache.store.LocalAttachStore;
import com.fr.cache.type.AttachmentScope;
import com.fr.io.ResourceRepositoryActivator;
import com.fr.workspace.TemporaryHome;
import org.junit.Rule;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Attachments on a temporary workspace: a file stored with an attachment is read back by its id
 * and gone once removed, in the store the activator chose.
 */
public class AttachmentSourceTest {

    @Rule
    public TemporaryHome home = new TemporaryHome();

    @Test
    public void storesReadsAndRemovesAnAttachmentFile() {
        ResourceRepositoryActivator resources = new ResourceRepositoryActivator();
        resources.start();
        AttachmentActivator attachments = new AttachmentActivator();
        attachments.start();
        try {
            byte[] bytes = {7, 8, 9};
            AttachmentFileBase file = AttachmentFileManager.getManager().createFile(null,
                    new ByteArrayInputStream(bytes), AttachmentScope.DEFAULT);
            String id = file.getFileName();
            AttachmentSource.putAttachment(id, new Attachment(id, "image", "a.png", file));

            Attachment read = AttachmentSource.getAttachment(id);
            assertArrayEquals(bytes, read.getBytes());
            assertTrue(read.exist());

            AttachmentSource.removeAttachments(Collections.singletonList(id));
            assertFalse(AttachmentSource.hasAttachment(id));
            assertFalse(read.exist());
        } finally {
            attachments.stop();
            resources.stop();
        }
    }

    @Test
    public void followsTheStoreSetAfterItsFirstUse() {
        AttachmentSource.hasAttachment("x");
        StoreSelector.set(ClusterAttachStore.getClusterStore());
        try {
            AttachmentSource.putAttachment("shared", new Attachment("shared", "image", "a.png",
                    new AttachmentFileBase(null, "shared")));
            assertTrue(ClusterAttachStore.getClusterStore().hasAttachment("shared"));
            assertFalse(LocalAttachStore.getInstance().hasAttachment("shared"));
        } finally {
            ClusterAttachStore.getClusterStore().removeAttachment("shared");
            StoreSelector.set(null);
        }
    }
}
