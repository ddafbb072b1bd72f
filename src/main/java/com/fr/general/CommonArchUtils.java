package com.fr.general;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Finds the native agent libraries that the program carries for the machine it runs on.
 */
public class CommonArchUtils {

    private static final String RESOURCE_ROOT = "/com/fr/jvm/native/";

    private CommonArchUtils() {
    }

    /**
     * Copies the library of the name (a path such as "record/recordGC" is kept) for this system and
     * architecture out of the program's resources into the temp folder, and answers the copy's
     * path; null when the program carries no such library.
     */
    public static String findAgentPath(String name) throws Exception {
        String relative = archFolder() + "/" + libraryFileName(name);
        InputStream in = CommonArchUtils.class.getResourceAsStream(RESOURCE_ROOT + relative);
        if (in == null) {
            return null;
        }
        File target = new File(System.getProperty("java.io.tmpdir"), "fine_agent/" + relative);
        File parent = target.getParentFile();
        if (!parent.exists() && !parent.mkdirs()) {
            in.close();
            throw new java.io.IOException("Cannot create " + parent);
        }
        try (InputStream source = in; OutputStream out = new FileOutputStream(target)) {
            CommonIOUtils.copyBinaryTo(source, out);
        }
        return target.getAbsolutePath();
    }

    /**
     * For example "linux-amd64" or "windows-x86".
     */
    private static String archFolder() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);
        String system = os.startsWith("windows") ? "windows" : os.startsWith("mac") ? "mac" : "linux";
        return system + "-" + System.getProperty("os.arch", "").toLowerCase(Locale.ENGLISH);
    }

    private static String libraryFileName(String name) {
        int slash = name.lastIndexOf('/');
        return name.substring(0, slash + 1) + System.mapLibraryName(name.substring(slash + 1));
    }
}
