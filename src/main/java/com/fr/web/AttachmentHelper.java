/*
 * Stores images, byte arrays and streams as attachments in the attachment file store, registers
 * them in the AttachmentSource cache, and serves cached attachments over HTTP. Most image
 * overloads encode the image into an in-memory buffer with ImageUtils.writeImage and end in the
 * stream-based addAttachment, which creates the file through AttachmentFileManager and keys the
 * cache by the generated file name; the addAttachmentWithID variants key by the caller's id
 * instead. output reads id and cache flags from the request, sets optional caching headers, and
 * writes the bytes either Base64-encoded or as an image, optionally resized.
 */
package com.fr.web;

import com.fr.base.Base64;
import com.fr.base.GraphHelper;
import com.fr.base.ImageProvider;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentFileBase;
import com.fr.cache.AttachmentSource;
import com.fr.cache.constants.AttachmentConstants;
import com.fr.cache.factory.AttachmentFileManager;
import com.fr.cache.type.AttachmentScope;
import com.fr.general.CommonIOUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.ImageWithSuffix;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.ImageUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.types.ValueGetter;
import com.fr.web.utils.WebUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AttachmentHelper {

    public static final String DEFAULT_IMAGE_FORMAT = "png";

    private static final String REQ_HEADER_CACHE_CONTROL = "Cache-Control";
    private static final String REQ_HEADER_CACHE_CONTROL_VALUE = "public, max-age=31500000";
    private static final String REQ_HEADER_PRAGMA = "Pragma";

    /**
     * 添加图片
     *
     * @param image  image.
     * @param format 图片格式
     * @param id     id
     * @param scope  生命周期
     * @return 附件
     */
    public static Attachment addAttachment(Image image, String format, String id, AttachmentScope scope) {
        // A blank id falls back to "attach", e.g. a blank id with format jpg gives the display
        // name attach.jpg.
        String filename = id;
        if (StringUtils.isBlank(filename)) {
            filename = "attach";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ImageUtils.writeImage(image, format, baos);
        byte[] bytes = baos.toByteArray();
        CommonIOUtils.close(baos);
        // The id only shapes the display filename; the cache key is the generated file name.
        return addAttachment("image", filename + "." + format, bytes, scope);
    }

    public static Attachment addAttachment(Image image, String format, String id) {
        return addAttachment(image, format, id, AttachmentScope.DEFAULT);
    }

    public static Attachment addAttachmentWithID(Image image, String id, AttachmentScope scope) {
        return addAttachmentWithID(image, DEFAULT_IMAGE_FORMAT, id, scope);
    }

    /**
     * 按 id 存储附件，已存在且文件存在时直接返回原附件
     */
    public static Attachment addAttachmentWithID(Image image, String image_format, String id, AttachmentScope scope) {
        // A reused id returns the cached entry only when its backing file still exists; otherwise
        // a new file is written and the cache entry for id is replaced.
        if (AttachmentSource.hasAttachment(id)) {
            Attachment attachment = AttachmentSource.getAttachment(id);
            if (attachment != null && attachment.exist()) {
                return attachment;
            }
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ImageUtils.writeImage(image, StringUtils.isEmpty(image_format) ? DEFAULT_IMAGE_FORMAT : image_format, baos);
        InputStream inputStream = new ByteArrayInputStream(baos.toByteArray());
        // With null the file manager picks the file itself, but the cache key stays the caller's
        // id; width and height are stored as 0, so isAdjust returns false and output never resizes
        // it.
        AttachmentFileBase file = AttachmentFileManager.getManager().createFile(null, inputStream, scope);
        Attachment attachment = new Attachment(id, "image", file.getFileName(), file, 0, 0, scope);
        AttachmentSource.putAttachment(id, attachment);
        return attachment;
    }

    /**
     * The id becomes the display filename, not the cache key, and the image is encoded as png
     * whatever that name's extension.
     */
    public static Attachment addAttachment(Image image, String id, AttachmentScope scope) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ImageUtils.writeImage(image, "png", baos);
        return addAttachment("image", id, baos.toByteArray(), scope);
    }

    public static Attachment addAttachment(Image image, String id) {
        return addAttachment(image, id, AttachmentScope.DEFAULT);
    }

    public static Attachment addAttachment(Image image, String format, int width, int height, AttachmentScope scope) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Only a null format falls back to png; the given width and height are stored so output
        // can resize the image later.
        if (format == null) {
            format = "png";
        }
        ImageUtils.writeImage(image, format, baos);
        InputStream is = new ByteArrayInputStream(baos.toByteArray());
        return addAttachment("image", "attach." + format, is, width, height, scope);
    }

    public static Attachment addAttachment(Image image, String format, int width, int height) {
        return addAttachment(image, format, width, height, AttachmentScope.DEFAULT);
    }

    public static Attachment addAttachment(ImageWithSuffix image, AttachmentScope scope) {
        return addAttachment(image.getImage(), image.getFormat(), null, scope);
    }

    public static Attachment addAttachment(ImageWithSuffix image) {
        return addAttachment(image, AttachmentScope.DEFAULT);
    }

    public static Attachment addAttachment(Image image, AttachmentScope scope) {
        // The literal is the display filename, so these images are stored as png named attach.png.
        return addAttachment(image, "attach.png", scope);
    }

    public static Attachment addAttachment(Image image) {
        return addAttachment(image, AttachmentScope.DEFAULT);
    }

    public static Attachment addAttachment(ImageProvider image, AttachmentScope scope) {
        // The cast routes the null to the (Image, String, AttachmentScope) overload, where it is
        // the display filename.
        return addAttachment(image.getImage(), (String) null, scope);
    }

    public static Attachment addAttachment(ImageProvider image) {
        return addAttachment(image, AttachmentScope.DEFAULT);
    }

    /**
     * Whether has attachment with id
     *
     * @param id id
     * @return true if id exist in cache, else false
     */
    public static boolean hasAttachment(String id) {
        return AttachmentSource.hasAttachment(id);
    }

    /**
     * An absent id writes nothing. An unknown id yields empty bytes: with format=base64 the body
     * is empty, otherwise getImgType finds no reader and its exception propagates to the caller.
     */
    public static void output(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String id = WebUtils.getHTTPRequestParameter(request, "id");
        boolean cache = WebUtils.getHTTPRequestBoolParameter(request, "cache");
        if (id == null) {
            return;
        }
        Attachment a = getAttachment(id);
        // Headers are set before outputAttachment obtains the output stream and writes the body.
        addExtraHeader(response, a, cache);
        outputAttachment(request, response, a);
    }

    private static void addExtraHeader(HttpServletResponse response, Attachment a, boolean cache) {
        if (cache && a != null) {
            response.setHeader(REQ_HEADER_CACHE_CONTROL, REQ_HEADER_CACHE_CONTROL_VALUE);
            response.setHeader(REQ_HEADER_PRAGMA, "");
        }
    }

    /**
     * Exceptions from writing, flushing and closing the stream are swallowed; failures before the
     * write, such as in getImgType, propagate.
     */
    private static void outputAttachment(HttpServletRequest req, HttpServletResponse response, Attachment when_get_info_before_read_file) throws Exception {
        byte[] byte8Arr = null;
        if (when_get_info_before_read_file != null) {
            byte8Arr = when_get_info_before_read_file.getBytes();
        }
        // A missing attachment or one without bytes is treated as an empty array.
        if (byte8Arr == null) {
            byte8Arr = new byte[0];
        }
        if ("base64".equals(WebUtils.getHTTPRequestParameter(req, "format"))) {
            // Base64 text is ASCII, so ISO-8859-1 gives one byte per character; no content type is
            // set on this path.
            byte8Arr = Base64.encode(byte8Arr).getBytes("ISO-8859-1");
        } else {
            // The content type comes from sniffing the bytes, not from the stored filename; PNG
            // data gives image/png.
            String imgType = AttachmentHelper.getImgType(byte8Arr);
            response.setContentType("image/" + imgType);
            // byte8Arr和when_get_info_before_read_file相对应
            if (AttachmentHelper.isAdjust(req, when_get_info_before_read_file)) {
                byte8Arr = AttachmentHelper.changeImageLayout(byte8Arr, when_get_info_before_read_file, req);
            }
        }
        OutputStream out = response.getOutputStream();
        try {
            out.write(byte8Arr);
        } catch (Exception e) {
            // ignore.
        }
        try {
            out.flush();
            out.close();
        } catch (Exception e) {
            // ignore;
        }
    }

    /**
     * Throws when no registered ImageIO reader recognises the bytes, an empty array included;
     * otherwise returns the first reader's format name without decoding the image.
     */
    public static String getImgType(byte[] imageData)
            throws Exception {
        ByteArrayInputStream bais;
        bais = new ByteArrayInputStream(imageData);
        // create an image input stream from the byte data
        MemoryCacheImageInputStream iis;
        iis = new MemoryCacheImageInputStream(bais);

        // get all currently registered readers that recognize the image format
        Iterator iter = ImageIO.getImageReaders(iis);
        if (!iter.hasNext()) {
            throw new Exception("Not image file!");
        } else {
            // get the first reader
            ImageReader reader = (ImageReader) iter.next();
            // get the format below.
            return reader.getFormatName();
        }
    }

    /**
     * Resizing is on unless the isAdjust parameter is exactly "false", and off when a stored
     * dimension is 0; e.g. width 200 with height 0 gives false.
     */
    public static boolean isAdjust(HttpServletRequest req, Attachment a) {
        if (a == null) {
            return false;
        }
        return !ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "isAdjust"), "false") &&
                !(a.getWidth() == 0 || a.getHeight() == 0);
    }

    public static byte[] changeImageLayout(byte[] image, Attachment a, HttpServletRequest req) {
        try {
            String fileName = a.getFilename();
            // The text after the last dot both decides the gif skip and names the ImageIO writer;
            // a name with no dot makes the whole name the type.
            String type = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            if (!"gif".equalsIgnoreCase(type)) {
                BufferedImage old = ImageIO.read(new ByteArrayInputStream(image, 0, image.length));
                int w = a.getWidth();
                int h = a.getHeight();
                String heightStr = WebUtils.getHTTPRequestParameter(req, "height");
                String widthStr = WebUtils.getHTTPRequestParameter(req, "width");
                if (StringUtils.isNotEmpty(heightStr)) {
                    // Request values override the stored size, e.g. stored 100x50 with height=80
                    // gives 100x80; a non-numeric value throws, the catch logs it and the original
                    // bytes are returned.
                    h = Integer.parseInt(heightStr);
                }
                if (StringUtils.isNotEmpty(widthStr)) {
                    w = Integer.parseInt(widthStr);
                }
                // TYPE_INT_BGR has no alpha channel, so any transparency in the source is lost.
                BufferedImage newImage = CoreGraphHelper.createBufferedImage(w, h, BufferedImage.TYPE_INT_BGR);
                Graphics2D g2d = newImage.createGraphics();
                g2d.setPaint(Color.WHITE);
                GraphHelper.paintImage(g2d, w, h, old, GraphHelper.LAYOUT_ADJUST, -1, 0, -1, -1, true);

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(newImage, type, out);
                image = out.toByteArray();
            }
        } catch (Exception e) {
            // On any failure image still holds the input, so the caller gets the original bytes.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        return image;
    }

    /**
     * Copies the attachment's file into the holder scope's repository under a newly generated name
     * and registers the copy as a delegate keyed by that name; on failure the error is logged and
     * the original attachment is returned.
     */
    public static Attachment putAttachmentInHolder(Attachment attachment) {
        AttachmentFileBase file = new AttachmentFileBase(
                StableUtils.pathJoin(AttachmentConstants.DEFAULT_REPO, AttachmentScope.HOLDER.getValue()),
                AttachmentFileManager.getManager().nameFactory(AttachmentScope.HOLDER)
        );

        // The copy keeps the original type, display filename and dimensions, but its id is the new
        // file name.
        Attachment holderAttachment = new Attachment(file.getFileName(), attachment.getType(), attachment.getFilename(),
                file, attachment.getWidth(), attachment.getHeight(), AttachmentScope.HOLDER);

        try {
            ResourceIOUtils.copy(attachment.getPath(), holderAttachment.getPath());
            AttachmentSource.putDelegateAttachment(file.getFileName(), holderAttachment);
            // Removal follows a successful copy and registration, so a failed copy leaves the
            // original cached.
            AttachmentSource.removeAttachment(attachment.getID());
            return holderAttachment;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return attachment;
    }

    /**
     * Store a stream as attachment under an id prefixed with the scope
     *
     * @param inputStream inputStream
     * @param id          id
     * @param filename    filename
     * @param w           width
     * @param h           height
     * @param scope       scope
     * @return Attachment
     */
    public static Attachment addAttachmentWithID(InputStream inputStream, String id, String filename, int w, int h, AttachmentScope scope) {
        // The scope prefix keeps equal ids from different scopes apart; e.g. id a1 in a scope
        // whose value is x becomes x_a1, which is passed to createFile and keys the cache.
        String attId = scope.getValue() + "_" + id;
        AttachmentFileBase file = AttachmentFileManager.getManager().createFile(attId, inputStream, scope);
        Attachment attachment = new Attachment(attId, "image", filename, file, w, h, scope);
        AttachmentSource.putAttachment(attId, attachment);
        return attachment;
    }

    /**
     * Store a file as attachment
     *
     * @param type     文件类型
     * @param filename 文件名
     * @param value    文件的byte数组
     * @param scope    附件的生命周期类型
     * @return 附件对象
     */
    public static Attachment addAttachment(String type, String filename, byte[] value, AttachmentScope scope) {
        // Width and height 0 mark the attachment as having no dimensions, which turns off resizing
        // in output.
        ByteArrayInputStream is = new ByteArrayInputStream(value);
        return addAttachment(type, filename, is, 0, 0, scope);
    }

    /**
     * Store a file as attachment
     *
     * @param type     文件类型
     * @param filename 文件名字
     * @param value    文件的inputStream
     * @param w        图片宽度
     * @param h        图片高度
     * @param scope    附件的生命周期类型
     * @return 附件对象
     */
    public static Attachment addAttachment(String type, String filename, InputStream value, int w, int h, AttachmentScope scope) {
        // The file manager chooses the file, and its generated name serves as both attachment id
        // and cache key.
        AttachmentFileBase file = AttachmentFileManager.getManager().createFile(null, value, scope);
        Attachment attachment = new Attachment(file.getFileName(), type, filename, file, w, h, scope);
        AttachmentSource.putAttachment(file.getFileName(), attachment);
        return attachment;
    }

    /**
     * Store a file as attachment
     *
     * @param type     文件类型
     * @param filename 文件名字
     * @param value    文件byte数组的ValueGetter
     * @param w        文件宽度
     * @param h        文件高度
     * @param scope    附件的生命周期类型
     * @return Attachment
     */
    public static Attachment addAttachment(String type, String filename, ValueGetter<byte[]> value, int w, int h, AttachmentScope scope) {
        // The bytes are fetched from the getter once, before the file is created.
        ByteArrayInputStream is = new ByteArrayInputStream(value.getValue());
        AttachmentFileBase file = AttachmentFileManager.getManager().createFile(null, is, scope);
        Attachment attachment = new Attachment(file.getFileName(), type, filename, file, w, h, scope);
        AttachmentSource.putAttachment(file.getFileName(), attachment);
        return attachment;
    }

    /**
     * Gets the attachment with the given id.
     *
     * @param id id
     * @return An attachment.
     */
    public static Attachment getAttachment(String id) {
        return AttachmentSource.getAttachment(id);
    }

    /**
     * remove attachment by id from cache.
     *
     * @param id id
     */
    public static void removeAttachment(String id) {
        AttachmentSource.removeAttachment(id);
    }

}
