package com.fr.io.repository.base.fs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Writes of the local repository keep bytes as they are, and a folder copy goes on past a file
 * that fails.
 */
public class FileSystemRepositoryTest {

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    @Test
    public void appendKeepsBinaryBytesAndAnEmptyWriteTruncates() throws Exception {
        FileSystemRepository repository = new FileSystemRepository("FS", root.getRoot().getPath());
        String path = new File(root.getRoot(), "a.bin").getPath();
        repository.write(path, new byte[]{1, 2});
        repository.appendWrite(path, new byte[]{(byte) 0xff, (byte) 0x80, 0, (byte) 0xc3});
        assertArrayEquals(new byte[]{1, 2, (byte) 0xff, (byte) 0x80, 0, (byte) 0xc3}, Files.readAllBytes(new File(path).toPath()));

        repository.write(path, new byte[0]);
        assertEquals(0, new File(path).length());
    }

    @Test
    public void folderCopyGoesOnPastAFailedFile() throws Exception {
        File from = root.newFolder("from");
        for (String name : new String[]{"a.txt", "b.txt", "c.txt"}) {
            Files.write(new File(from, name).toPath(), name.getBytes());
        }
        FileSystemRepository repository = new FileSystemRepository("FS", root.getRoot().getPath()) {
            @Override
            public boolean copyFile(String path, String sourcePath) {
                return !path.endsWith("c.txt") && super.copyFile(path, sourcePath);
            }
        };
        File to = new File(root.getRoot(), "to");

        assertFalse(repository.copy(from.getPath(), to.getPath()));
        assertTrue(new File(to, "a.txt").isFile());
        assertTrue(new File(to, "b.txt").isFile());
    }
}
