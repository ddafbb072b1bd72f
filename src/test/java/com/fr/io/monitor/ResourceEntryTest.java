package com.fr.io.monitor;

import com.fr.io.repository.base.fs.FileSystemRepository;
import com.fr.io.utils.MD5Calculator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A strict entry digests the file that its refresh looks up.
 */
public class ResourceEntryTest {

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    @Test
    public void strictRefreshDigestsThePathItReads() throws Exception {
        byte[] content = "watched".getBytes();
        Files.write(new File(root.getRoot(), "b.txt").toPath(), content);
        ResourceEntry entry = new ResourceEntry(new FileSystemRepository("FS", root.getRoot().getPath()), "a.txt");
        entry.setStrict(true);

        assertTrue(entry.refresh("b.txt"));
        assertTrue(entry.isExists());
        assertEquals(MD5Calculator.calculateMD5(content), entry.getDigest());
    }
}
