package com.fr.general;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Class-path resources, bundles, images and zip files, on top of {@link CommonIOUtils}.
 * <p>
 * Resource paths look like "/com/fr/base/images/a.png": they are looked up on the class path,
 * and, for images and {@link #readResource(String)}, then as a file path.
 */
public class IOUtils extends CommonIOUtils {

    private static final String[] OPAQUE_FORMATS = {"jpg", "jpeg", "bmp", "wbmp"};

    private IOUtils() {
    }

    /**
     * A class-path resource, else a file; null when neither exists.
     */
    public static InputStream readResource(String path) {
        InputStream in = getResourceAsStream(path, IOUtils.class);
        if (in == null && StringUtils.isNotEmpty(path)) {
            File file = new File(path);
            if (file.isFile()) {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    return null;
                }
            }
        }
        return in;
    }

    /**
     * The text of a resource in UTF-8, or null when it does not exist.
     */
    public static String readResourceAsString(String path) {
        return readResourceAsString(path, "UTF-8");
    }

    /**
     * The text of a resource in the named character set, or null when it does not exist or the
     * character set is unknown.
     *
     * @param charset a character set name such as "UTF-8" or "GBK"
     */
    public static String readResourceAsString(String path, String charset) {
        InputStream in = readResource(path);
        if (in == null) {
            return null;
        }
        try {
            return inputStream2String(in, charset);
        } catch (UnsupportedEncodingException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * A class-path resource, relative to the class unless the path starts with "/", then looked
     * up by the thread context class loader; null when it does not exist.
     */
    public static InputStream getResourceAsStream(String path, Class clazz) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        Class owner = clazz == null ? IOUtils.class : clazz;
        InputStream in = owner.getResourceAsStream(path);
        if (in == null) {
            ClassLoader context = Thread.currentThread().getContextClassLoader();
            if (context != null) {
                in = context.getResourceAsStream(path.startsWith("/") ? path.substring(1) : path);
            }
        }
        return in;
    }

    /**
     * The properties bundle of a base path ("com/fr/a/b" or "com.fr.a.b") for exactly the given
     * locale and its parents, without falling back to the default locale; read in UTF-8.
     *
     * @throws java.util.MissingResourceException when no file of the bundle exists
     */
    public static ResourceBundle getBundle(String path, Locale locale, Class clazz) {
        String baseName = path.startsWith("/") ? path.substring(1) : path;
        ClassLoader loader = clazz == null ? IOUtils.class.getClassLoader() : clazz.getClassLoader();
        return ResourceBundle.getBundle(baseName, locale, loader,
                ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
    }

    /**
     * The UTF-8 texts of resources joined by a separator; missing resources are skipped.
     */
    public static String concatFiles(String[] paths, char separator) {
        StringBuilder sb = new StringBuilder();
        for (String path : paths) {
            String text = readResourceAsString(path);
            if (text == null) {
                FineLoggerFactory.getLogger().warn("Resource {} not found", path);
                continue;
            }
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(text);
        }
        return sb.toString();
    }

    /**
     * Extracts a zip file into a directory, overwriting files. An entry that would land outside
     * the directory ("../x") fails the whole call.
     */
    public static void unzip(File zip, String destDir) throws IOException {
        Path dest = new File(destDir).getCanonicalFile().toPath();
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                Path target = dest.resolve(entry.getName()).normalize();
                if (!target.startsWith(dest)) {
                    throw new IOException("Zip entry outside the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    try (InputStream in = zipFile.getInputStream(entry)) {
                        Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    /**
     * Encodes an image in a format ("png", "jpg", "gif", ...). Formats without transparency get
     * the image on a white ground. Failures are logged.
     */
    public static void writeImage(Image image, String format, OutputStream out) {
        if (image == null) {
            return;
        }
        try {
            if (!ImageIO.write(toBufferedImage(image, isOpaque(format)), format, out)) {
                FineLoggerFactory.getLogger().error("No image writer for format {}", format);
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private static boolean isOpaque(String format) {
        for (String opaque : OPAQUE_FORMATS) {
            if (opaque.equalsIgnoreCase(format)) {
                return true;
            }
        }
        return false;
    }

    private static BufferedImage toBufferedImage(Image image, boolean opaque) {
        if (image instanceof BufferedImage && (!opaque || !((BufferedImage) image).getColorModel().hasAlpha())) {
            return (BufferedImage) image;
        }
        // ImageIcon waits until a toolkit image is loaded, so its size is known.
        Image loaded = new ImageIcon(image).getImage();
        int width = Math.max(1, loaded.getWidth(null));
        int height = Math.max(1, loaded.getHeight(null));
        BufferedImage result = new BufferedImage(width, height,
                opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        try {
            if (opaque) {
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, width, height);
            }
            g.drawImage(loaded, 0, 0, null);
        } finally {
            g.dispose();
        }
        return result;
    }

    /**
     * Reads an image resource (or file) and puts it in the image cache; null, logged, when it
     * cannot be read.
     */
    public static BufferedImage readImage(String path) {
        InputStream in = readResource(path);
        if (in == null) {
            FineLoggerFactory.getLogger().error("Image {} not found", path);
            return null;
        }
        try {
            BufferedImage image = readImage(in);
            if (image != null) {
                putCacheImage(path, image);
            }
            return image;
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * The cached image of a path, else {@link #readImage(String)}.
     */
    public static BufferedImage readImageWithCache(String path) {
        BufferedImage image = readCacheImage(path);
        return image != null ? image : readImage(path);
    }

    /**
     * An icon of the image at a path (cached), or null when it cannot be read.
     */
    public static Icon readIcon(String path) {
        BufferedImage image = readImageWithCache(path);
        return image == null ? null : new ImageIcon(image);
    }

    /**
     * True for an http or https URL with a host.
     */
    public static boolean isOnlineUrl(String url) {
        if (StringUtils.isBlank(url)) {
            return false;
        }
        try {
            URI uri = new URI(url.trim());
            String scheme = uri.getScheme();
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && uri.getHost() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
