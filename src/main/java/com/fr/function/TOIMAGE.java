/*
 * Resolves a string argument to an image for a formula. The path first loses one trailing slash or
 * backslash and is read as given; if that yields nothing, it is joined onto the parent directory
 * of the current workspace path and read again. With caching on, which is the default and can be
 * switched by a second argument, failed paths are kept in a shared, size-bounded map for five
 * minutes so they are not re-read. Every image read is reported to the performance recorder under
 * the calling cell's mark. With more than three arguments, the image is redrawn at the width and
 * height given by the third and fourth arguments.
 */
package com.fr.function;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.base.Utils;
import com.fr.performance.PerformanceManager;
import com.fr.script.AbstractFunction;
import com.fr.stable.ColumnRow;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.Function;
import com.fr.workspace.WorkContext;
import com.fr.workspace.Workspace;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @see AbstractFunction
 *  转图片函数。
 *  参数是字符串， 根据字符串去各种路径下读取图片
 *  所有路径读取失败返回null， 成功返回Image对象。
 *
 */
public class TOIMAGE extends AbstractFunction {

    /**
     * Divisor that turns a percentage size such as "50%" into the factor 0.5.
     */
    private static final int HUNDRED = 100;
    /**
     * 读取失败信息过期时间。5min
     */
    private static final long EXPIRE = 1000 * 60 * 5;
    /**
     * 失败缓存最大数量
     */
    private static final int MAX_SIZE = 5000;
    /**
     * A 1x1 sentinel that only signals a failure entry that has not expired; getBufferedImage
     * turns any non-null result from NullImage.get into a null return, so callers never receive
     * this image.
     */
    private static final Image NULL_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
    /**
     * 失败的缓存，不重复读取文件
     */
    private static final Map<String, NullImage> NULL_CACHES = new LinkedHashMap<String, NullImage>(6700){
        // The map keeps insertion order, so once a put makes 5001 entries the oldest failure
        // record is dropped, leaving at most MAX_SIZE.
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, NullImage> eldest) {
            return size() > MAX_SIZE;
        }
    };

    /**
     * 失败缓存，记录缓存时间。
     */
    private static class NullImage {
        private final String path;
        private final long expireTime;

        /**
         * The expiry is stamped at creation as now plus 300000 ms, so a failed path is skipped for
         * five minutes from when it failed.
         */
        private NullImage(String path) {
            this.path = path;
            this.expireTime = System.currentTimeMillis() + EXPIRE;
        }

        /**
         * An expired entry removes itself from the shared map under the map's lock and returns
         * null, which lets the caller retry the read; otherwise it returns the sentinel.
         */
        public Image get() {
            if (System.currentTimeMillis() > expireTime) {
                synchronized (NULL_CACHES) {
                    NULL_CACHES.remove(path);
                }
                return null;
            }
            return NULL_IMAGE;
        }
    }

    /**
     * 读取图片
     * @param args 参数
     * @return 图片对象
     */
    @Override
    public Object run(Object[] args) {
        // With no arguments at all there is nothing to resolve, so the error value is returned.
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        Object obj = args[0];
        boolean useCache = true;
        if (args.length > 1) {
            // The second argument's text is parsed case-insensitively, so only "true" keeps
            // caching on; for example "yes" or "1" turns it off.
            useCache = Boolean.parseBoolean(Utils.objectToString(args[1]));
        }

        // A non-string first argument, or any exception while reading or resizing, ends in
        // ERROR_NAME.
        if (obj instanceof String) {
            try {
                Image img = readImageFromPath(obj, useCache);
                Object result = img;
                // Resizing reads args[2] and args[3], so it needs at least four arguments; with
                // exactly three, the third is ignored.
                if (args.length > 3) {
                    result = drawExtendImage(args, img);
                }


                return result;
            } catch (Exception ex) {
                // A malformed size such as "abc" makes getRealSize throw NumberFormatException,
                // which is logged here before falling through to the error value.
                log(ex.getMessage(), ex);
            }
        }
        return Primitive.ERROR_NAME;
    }

    /**
     * A null image is not recorded, so failed reads never reach the performance recorder.
     */
    private void record(BufferedImage image, boolean isCache) {
        if (image == null) {
            return;
        }
        long size = PerformanceManager.getMemoryEstimation().estimateImageMemory(image);
        String mark = getMark();
        PerformanceManager.getRecorder().recordToImageFun(mark, size, isCache);
    }

    private String getMark() {
        ColumnRow columnRow = getCalculatorProvider().getLocator().getOriginal();
        // The mark is the text of the original cell's column-row, or "TOIMAGE" when the locator
        // gives none.
        return columnRow != null ? columnRow.toString() : "TOIMAGE";
    }

    private Image readImageFromPath(Object obj, boolean useCache) {
        String pathString = (String) obj;

        //x:\test\ -》 x:\test
        if (pathString.endsWith("/") || pathString.endsWith("\\")) {
            obj = pathString.substring(0, ((String) obj).length() - 1);
        }
        // Trimming happens after the trailing separator is removed, so a path ending in a
        // separator followed by spaces keeps that separator.
        BufferedImage image = getBufferedImage(useCache, ((String) obj).trim());
        if (null == image) {
            //也是从模板同目录读取
            if(FRContext.getCommonOperator() != null && StringUtils.isNotBlank((String)obj)){
                Workspace workspace = WorkContext.getCurrent();
                File workResource = new File(workspace.getPath());
                String path = workResource.getParent();
                String imageFile = Utils.objectToString(obj);
                imageFile = StableUtils.pathJoin(path, imageFile);
                image = getBufferedImage(useCache, imageFile);
            }
        }
        return image;
    }

    /**
     * With caching on, the steps are: check the failure map, then readCacheImage (recorded as
     * cached), then readImageWithCache (recorded as not cached); a null result is then stored as a
     * failure. With caching off, only readImage runs, and the failure map is neither consulted nor
     * updated.
     */
    private BufferedImage getBufferedImage(boolean useCache, String filename) {
        BufferedImage img = null;
        if (useCache) {
            NullImage nullImage;
            synchronized (NULL_CACHES) {
                nullImage = NULL_CACHES.get(filename);
            }
            // Calling get on an expired entry also deletes that entry, so the read below is
            // attempted again.
            if (nullImage != null && nullImage.get() != null) {
                return null;
            }
            img = BaseUtils.readCacheImage(filename);
            if (img != null) {
                //从缓存读取
                record(img, true);
                return img;
            }
            img = BaseUtils.readImageWithCache(filename);
            //作record处理
            record(img, false);
            if (img == null) {
                //读取失败
                synchronized (NULL_CACHES) {
                    // Failures are keyed by the exact filename string, so the direct path and the
                    // workspace-joined path are tracked separately.
                    NULL_CACHES.put(filename, new NullImage(filename));
                }
            }
        } else {
            img = BaseUtils.readImage(filename);
            //作record处理
            record(img, false);
        }
        return img;
    }

    /**
     * 按指定宽高重新绘制图片
     */
    private Object drawExtendImage(Object[] args, Image resultImage) {
        // When resizing is requested and no image was found, NULL is returned; without resize
        // arguments, a null image is returned as it is.
        if(resultImage == null){
            return Primitive.NULL;
        }
        int orgWidth = resultImage.getWidth(null);
        // For example, "50%" on a 200-pixel-wide image gives 100, while "80" gives 80 regardless
        // of the original size.
        int dstWidth = getRealSize(args[2], orgWidth);
        int orgHeight = resultImage.getHeight(null);
        int dstHeight = getRealSize(args[3], orgHeight);
        // A zero width or height, for example "0" or "0%", returns the original image unscaled.
        if (dstHeight == 0 || dstWidth == 0) {
            return resultImage;
        }
        // The arguments are passed height first, and createRGBImage forwards them to the graphics
        // helper as width and height.
        BufferedImage back = createRGBImage(args, dstHeight, dstWidth);
        Graphics2D g = back.createGraphics();
        g.setPaint(Color.white);
        GraphHelper.paintImage(g, dstWidth, dstHeight, resultImage.getScaledInstance(dstWidth, dstHeight, Image.SCALE_SMOOTH), GraphHelper.LAYOUT_EXTEND, -1, 0, -1, -1, StableUtils.isNotSupportARGB(g));
        return back;
    }

    private BufferedImage createRGBImage(Object[] args, int dstHeight, int dstWidth) {
        // Only an exact lowercase "rgb" fifth argument makes the canvas opaque; anything else
        // gives a canvas with an alpha channel.
        boolean opaque = args.length > 4 && "rgb".equals(args[4].toString());
        int transparency = opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
        return CoreGraphHelper.createBufferedImage(dstWidth, dstHeight, transparency);
    }

    private int getRealSize(Object object, int original) {
        String str = object.toString();
        int size = 0;
        if (str.contains("%")) {
            // The percent sign is assumed to be the last character: "25%" gives 0.25, so a
            // 400-pixel side becomes 100 after truncation to int.
            double percent = Double.parseDouble(str.substring(0, str.length() - 1)) / HUNDRED;
            size = (int) (original * percent);
        } else {
            size = Integer.parseInt(str);
        }
        return size;
    }

    @Override
    public Function.Type getType() {
        // Categorised under OTHER rather than TEXT or MATH.
        return Function.OTHER;
    }
}
