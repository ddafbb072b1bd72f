package com.fr.plugin;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PluginStoreConstantsTest {

    private static final String HOME_PROPERTY = "fine.plugin.store.install.home";

    @ClassRule
    public static TemporaryFolder installHome = new TemporaryFolder();

    @BeforeClass
    public static void pointInstallHome() {
        System.setProperty(HOME_PROPERTY, installHome.getRoot().getAbsolutePath());
    }

    @AfterClass
    public static void clearInstallHome() {
        System.clearProperty(HOME_PROPERTY);
    }

    @Test
    public void settingsFileUnderInstallHomeIsReadAndReloaded() throws Exception {
        write("store.url", "http://127.0.0.1/store");
        assertEquals("http://127.0.0.1/store", PluginStoreConstants.getProps("store.url"));
        assertEquals("none", PluginStoreConstants.getProps("store.absent", "none"));

        write("store.url", "http://127.0.0.1/other");
        // kept until the settings are updated
        assertEquals("http://127.0.0.1/store", PluginStoreConstants.getProps("store.url"));
        PluginStoreConstants.updateProps();
        assertEquals("http://127.0.0.1/other", PluginStoreConstants.getProps("store.url"));

        // a key removed from the file is gone after the reload
        write("store.mirror", "http://127.0.0.1/mirror");
        PluginStoreConstants.updateProps();
        assertNull(PluginStoreConstants.getProps("store.url"));
    }

    private static void write(String key, String value) throws Exception {
        File file = new File(installHome.getRoot(), "scripts/plugin_store.properties");
        file.getParentFile().mkdirs();
        Properties props = new Properties();
        props.setProperty(key, value);
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, null);
        }
    }
}
