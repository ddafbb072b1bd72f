package com.fr.io.utils;

import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.workspace.resource.ResourceIOException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Path and stream helpers of the repositories. Paths may use "/" or "\" as separator.
 */
public class RepositoryUtils {

    private static final int BUFFER_SIZE = 8192;

    private RepositoryUtils() {
    }

    /**
     * The last part of a path, ignoring trailing separators: "a/b/c.txt" and "a/b/c.txt/" give
     * "c.txt", "c.txt" gives itself.
     */
    public static String getName(String path) {
        if (path == null) {
            return null;
        }
        String trimmed = trimEndSeparators(path);
        return trimmed.substring(lastSeparator(trimmed) + 1);
    }

    /**
     * The path without its last part: "a/b/c.txt" gives "a/b", "/c.txt" gives "/", and a path
     * with no folder, such as "c.txt", gives "".
     */
    public static String getParent(String path) {
        if (path == null) {
            return null;
        }
        String trimmed = trimEndSeparators(path);
        int index = lastSeparator(trimmed);
        if (index < 0) {
            return StringUtils.EMPTY;
        }
        if (index == 0) {
            return trimmed.substring(0, 1);
        }
        return trimEndSeparators(trimmed.substring(0, index));
    }

    /**
     * Whether the path is written the Windows way: with a backslash or a drive letter.
     */
    public static boolean isWindowsPath(String path) {
        if (path == null) {
            return false;
        }
        boolean driveLetter = path.length() > 1 && path.charAt(1) == ':' && Character.isLetter(path.charAt(0));
        return driveLetter || path.indexOf('\\') >= 0;
    }

    /**
     * The path with every backslash turned into a forward slash; null stays null.
     */
    public static String formatWindowsSeparator(String path) {
        return path == null ? null : path.replace('\\', '/');
    }

    /**
     * Reads the stream to its end as UTF-8 text; see {@link #inputStreamToByteArray}.
     */
    public static String inputStreamToString(InputStream in) {
        return inputStreamToString(in, StandardCharsets.UTF_8);
    }

    /**
     * Reads the stream to its end as text in the given charset; see {@link #inputStreamToByteArray}.
     */
    public static String inputStreamToString(InputStream in, Charset charset) {
        return new String(inputStreamToByteArray(in), charset);
    }

    /**
     * Reads the stream to its end and closes it. A null stream gives an empty array.
     *
     * @throws ResourceIOException when the stream cannot be read
     */
    public static byte[] inputStreamToByteArray(InputStream in) {
        if (in == null) {
            return ArrayUtils.EMPTY_BYTE_ARRAY;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new ResourceIOException("[Resource] Failed to read stream", e);
        } finally {
            ResourceIOUtils.close(in);
        }
    }

    private static String trimEndSeparators(String path) {
        int end = path.length();
        while (end > 1 && isSeparator(path.charAt(end - 1))) {
            end--;
        }
        return path.substring(0, end);
    }

    private static int lastSeparator(String path) {
        return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    }

    private static boolean isSeparator(char c) {
        return c == '/' || c == '\\';
    }
}
