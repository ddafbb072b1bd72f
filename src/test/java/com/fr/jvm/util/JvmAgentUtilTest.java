package com.fr.jvm.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class JvmAgentUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fallsBackOnThePropertyWhenTheProgramCarriesNoLibrary() throws Exception {
        // The program carries no native library, so only the property can name one, and only an
        // existing file counts.
        File lib = tmp.newFile("libTestAgent.so");
        System.setProperty("testagent", lib.getAbsolutePath());
        try {
            assertEquals(lib.getAbsolutePath(), JvmAgentUtil.findAgentPath("TestAgent"));
            System.setProperty("testagent", new File(tmp.getRoot(), "missing.so").getAbsolutePath());
            assertNull(JvmAgentUtil.findAgentPath("TestAgent"));
        } finally {
            System.clearProperty("testagent");
        }
    }
}
