package com.fr.stable.version;

import org.junit.Test;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;

public class ProductVersionTest {

    @Test
    public void readsBuildTimeFromResource() throws Exception {
        ProductVersion version = ProductVersion.create("Fine-Core_Name", "com/fr/stable/version/build.txt");

        assertEquals("x-2024.01.02.03.04.05.678", version.getJarTime());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse("2024-01-02 03:04:05.678"), version.getJarDate());
        assertEquals("unnamed", version.getName());
    }

    @Test
    public void fallsBackToNoBuildTextWithoutResource() {
        ProductVersion version = ProductVersion.create("Fine-Core_Name", "com/fr/stable/version/absent.txt");

        // No bundle holds the key, so the localized text is the key itself.
        assertEquals("Fine-Core_Basic_About_No_Build", version.getJarTime());
    }
}
