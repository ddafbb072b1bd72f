package com.fr.io.utils;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentFileBase;
import com.fr.cache.AttachmentSource;
import com.fr.cache.constants.AttachmentConstants;
import com.fr.stable.StableUtils;
import com.fr.workspace.TemporaryHome;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Relative-path IO through the local file-system repository of a temporary workspace, and
 * attachments whose files live in the workspace.
 */
public class ResourceIOUtilsTest {

    @Rule
    public TemporaryHome home = new TemporaryHome();

    @Before
    public void useIsolationMode() {
        ResourceIOUtils.setIsolationMode(true);
    }

    @Test
    public void writesReadsListsAndDeletesInTheWorkspace() throws Exception {
        byte[] content = "hello repository".getBytes(StandardCharsets.UTF_8);
        assertTrue(ResourceIOUtils.tryWrite("reportlets/a/b.cpt", content));

        File file = new File(home.getRoot(), "reportlets/a/b.cpt");
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        assertArrayEquals(content, ResourceIOUtils.readBytes("reportlets/a/b.cpt"));
        assertTrue(ResourceIOUtils.exist("reportlets/a/b.cpt"));
        assertTrue(ResourceIOUtils.isDirectory("reportlets/a"));
        assertEquals(Arrays.asList("b.cpt"), Arrays.asList(ResourceIOUtils.list("reportlets/a")));
        assertTrue(ResourceIOUtils.renameTo("reportlets/a/b.cpt", "reportlets/a/c.cpt"));
        ResourceIOUtils.copy("reportlets/a/c.cpt", "reportlets/a/d.cpt");
        assertEquals(Arrays.asList("c.cpt", "d.cpt"), sorted(ResourceIOUtils.list("reportlets/a")));
        // an empty write empties the file
        assertTrue(ResourceIOUtils.tryWrite("reportlets/a/d.cpt", new byte[0]));
        // folders count with the length their file system gives them
        long folders = new File(home.getRoot(), "reportlets").length() + file.getParentFile().length();
        assertEquals(content.length + folders, ResourceIOUtils.getLengthRecursive("reportlets"));

        assertTrue(ResourceIOUtils.delete("reportlets/a"));
        assertFalse(file.exists());
        assertFalse(ResourceIOUtils.exist("reportlets/a/b.cpt"));
        assertEquals(0, ResourceIOUtils.readBytes("reportlets/a/b.cpt").length);

        rejects("../../x");
        rejects(StableUtils.pathJoin(home.getRoot().getAbsolutePath(), "reportlets"));
        // an absolute path outside the workspace is taken as relative to it
        String outside = home.getRoot().getParentFile().getAbsolutePath() + "/outside.txt";
        assertTrue(ResourceIOUtils.tryWrite(outside, content));
        assertFalse(new File(outside).exists());
        assertTrue(new File(home.getRoot(), outside).isFile());
    }

    @Test
    public void attachmentAddedIsFoundByIdAndExists() {
        byte[] content = {1, 2, 3, 4};
        ResourceIOUtils.write(StableUtils.pathJoin(AttachmentConstants.DEFAULT_REPO, "att-1"), content);
        Attachment attachment = new Attachment("att-1", "image", "a.png", new AttachmentFileBase(null, "att-1"));
        AttachmentSource.putAttachment("att-1", attachment);

        assertTrue(AttachmentSource.hasAttachment("att-1"));
        Attachment found = AttachmentSource.getAttachment("att-1");
        assertSame(attachment, found);
        assertTrue(found.exist());
        assertArrayEquals(content, found.getBytes());
        assertTrue(new File(home.getRoot(), "assets/attach/att-1").isFile());

        found.remove();
        assertFalse(found.exist());
        AttachmentSource.removeAttachment("att-1");
        assertFalse(AttachmentSource.hasAttachment("att-1"));
    }

    private static List<String> sorted(String[] names) {
        List<String> list = new ArrayList<String>(Arrays.asList(names));
        Collections.sort(list);
        return list;
    }

    private static void rejects(String path) {
        try {
            ResourceIOUtils.exist(path);
            fail(path + " should be refused");
        } catch (RuntimeException expected) {
            // the path guard refuses it
        }
    }
}
