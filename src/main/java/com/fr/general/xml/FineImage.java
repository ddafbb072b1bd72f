/*
 * Wraps an image held either as encoded bytes or as an AWT Image, and produces whichever form is
 * missing on demand, caching it in its field. getImage decodes the bytes through
 * GeneralXMLTools.readImageFromData, and getBytes encodes the Image with ImageUtils in the current
 * type, which is png when unset. getImageId lazily derives a cache key by prefixing the uppercase
 * hex MD5 of those bytes with CACHE_PREFIX, and keeps that key once it is non-empty. Changing the
 * type after bytes are cached does not re-encode them.
 */
package com.fr.general.xml;

import com.fr.base.ImageProvider;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ImageUtils;
import com.fr.stable.StringUtils;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FineImage implements ImageProvider {

    /** 图片缓存key的前缀 */
    public static final String CACHE_PREFIX = "__ImageCache__";

    /** 摘要算法 */
    private static final String ALGORITHM = "MD5";

    /** 默认类型 */
    public static final String DEFAULT_TYPE = "png";

    /** 正数 */
    private static final int SIGNUM = 1;

    /** 16进制常量 */
    private static final int RADIX = 16;

    /** 图片的字节数据 **/
    private byte[] imageBytes;

    /** 图片的缓存 **/
    private Image image;

    /** 图片在缓存中的key **/
    private String imageId;

    /** 图片的类型 **/
    private String type;

    /**
     * The image stays null until getImage decodes these bytes.
     */
    public FineImage(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    public FineImage(Image image) {
        this(image, "");
    }

    public FineImage(Image image, String imageId) {
        this(image, imageId, "");
    }

    public FineImage(String type, Image image) {
        this(image, "", type);
    }

    /**
     * imageBytes stays null here and is produced from the image on the first getBytes or
     * getImageId call.
     */
    public FineImage(Image image, String imageId, String type) {
        this.imageId = imageId;
        this.image = image;
        this.type = type;
    }

    /**
     * 图片
     *
     * @return 返回图片，没有时从字节数据中读取
     */
    @Override
    public Image getImage() {
        // Decoding happens once and is cached; if decoding fails the image stays null and the next
        // call tries again.
        if (image == null && imageBytes != null) {
            image = GeneralXMLTools.readImageFromData(imageBytes);
        }
        return image;
    }

    /**
     * 效果等同 getImageBytes()
     * @return 返回图片的字节数组
     */
    @Override
    public byte[] getBytes() {
        return getImageBytes();
    }

    /**
     * 获取图片的id
     *
     * @return 返回当前图片的id，根据算法获取
     */
    @Override
    public String getImageId() {
        // When bytes cannot be produced, createImageId returns "", so the id is recomputed on
        // every call until bytes exist.
        if (StringUtils.isEmpty(imageId)) {
            imageId = createImageId();
        }
        return imageId;
    }

    /**
     * 计算图片的MD5值，作为图片的key
     *
     * @return 返回图片的MD5值
     */
    private String createImageId() {
        byte[] bytes = getImageBytes();
        if (bytes == null) {
            return "";
        }

        return CACHE_PREFIX + getMD5FromBytes(bytes);
    }

    /**
     * 将图片转换为byte数组的类型
     *
     * @return 返回图片转成byte[]
     */
    private byte[] getBytesFromImage() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Without an image there is nothing to encode, so null is returned and imageBytes stays
        // null.
        Image img = image;
        if (img == null) {
            return null;
        }
        // 用指定的写入器将图像写入给定的 OutputStream
        ImageUtils.writeImage(img, this.getType(), byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * 将图片转换为byte数组的类型,如果发现imageBytes是空的，会转一下，这个方法不会清除image引用
     *
     * @return 返回图片转成byte[]
     */
    private byte[] getImageBytes() {
        // An empty array is treated like a missing one, so new FineImage(new byte[0]) tries to
        // re-encode from the image, which is null, and yields null.
        if (imageBytes == null || imageBytes.length <= 0) {

            imageBytes = getBytesFromImage();
        }
        return imageBytes;
    }

    /**
     * 将bytes数组转成md5的16进制
     *
     * @param bytes 字符数组
     * @return 返回转换后的16进制字符串
     */
    private String getMD5FromBytes(byte[] bytes) {
        MessageDigest messageDigest;
        byte[] digest  = null;
        try {
            messageDigest = MessageDigest.getInstance(ALGORITHM);
            messageDigest.update(bytes);
            digest = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        return byte2Hex(digest);
    }

    /**
     * 将字节数组转换为16进制
     *
     * @param bytes 字节数组
     * @return 返回转换结果
     */
    private String byte2Hex(byte[] bytes) {
        // Leading zero hex digits are not padded, so a digest whose first byte is 0x0A gives a
        // 31-character string starting with "A".
        return new BigInteger(SIGNUM, bytes).toString(RADIX).toUpperCase();
    }

    /**
     * 设置图片类型
     *
     * @param type 例如jpg，gif等
     */
    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * 获取图片类型
     *
     * @return 返回图片类型，默认是png
     */
    @Override
    public String getType() {
        // A null or empty type falls back to "png", which is also the format used when encoding
        // bytes from the image.
        if (StringUtils.isEmpty(type)) {
            return DEFAULT_TYPE;
        }
        return type;
    }
}
