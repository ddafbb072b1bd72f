package com.fr.properties.encryption;

import com.fr.log.FineLoggerFactory;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The encryption options (keys in EncryptionOptionConstants), read from
 * {@code config/encryption.properties} in the home folder.
 */
public class EncryptionProperties {

    private static final String PROPERTY_FILE = "config" + File.separator + "encryption.properties";

    private static final EncryptionProperties INSTANCE = new EncryptionProperties();

    private volatile Properties properties = new Properties();

    public static EncryptionProperties getInstance() {
        return INSTANCE;
    }

    private EncryptionProperties() {
    }

    /**
     * Reads the file again. Without the file no option is set; a file that cannot be read is
     * logged and leaves the options as they were.
     */
    public void tryLoad() {
        File file = new File(new File(WorkContext.getCurrent().getPath()).getAbsolutePath(), PROPERTY_FILE);
        Properties loaded = new Properties();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                loaded.load(in);
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error("Cannot read " + file + ": " + e.getMessage(), e);
                return;
            }
        }
        properties = loaded;
    }

    /**
     * The option's value, or null when it is not set.
     */
    public String get(String key) {
        return properties.getProperty(key);
    }
}
