/*
 * Serializes and deserializes objects, XMLable instances and images through the XML reader and
 * writer framework. XMLable objects are written under a tag that carries their class attribute.
 * They are read back by instantiating that class reflectively after its name passes through
 * makeCompatibleBecauseOfTransferPackage, which maps relocated package names and then asks plugin
 * TransferPackageProvider instances. Images travel as encoded bytes, png by default, turned into
 * element text by XMLEncodeUtils, while the deprecated path stores raw RGBA bytes with width and
 * height attributes. Plain objects go through the shared Object_Tokenizer and
 * Object_XML_Writer_Finder, which are linked by the "t" and "class" attributes.
 */
package com.fr.general.xml;

import com.fr.base.BaseObjectTokenizer;
import com.fr.base.ImageProvider;
import com.fr.general.BaseObjectXMLWriterFinder;
import com.fr.general.ComparatorUtils;
import com.fr.general.IOUtils;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.ClassNameParser;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.TransferPackageProvider;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriter;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.stable.xml.XMLEncodeUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import javax.xml.stream.XMLStreamException;
import com.fr.xml.XMLErrorMarkerException;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Set;

/**
 * This class is used for xml reading and writing.
 */
public class GeneralXMLTools {

    /**
     * Public mutable static: readObject delegates to whatever tokenizer is assigned here, so
     * replacing it changes parsing for every caller.
     */
    public static ObjectTokenizer Object_Tokenizer = new BaseObjectTokenizer();

    /**
     * Chooses the per-object writer for writeObject; its type() and className() become the "t" and
     * "class" attributes.
     */
    public static ObjectXMLWriterFinder Object_XML_Writer_Finder = new BaseObjectXMLWriterFinder();

    public static final String DEFAULT_IMAGE_FORMAT = "png";
    /**
     * Masks a signed byte to its unsigned 0 to 255 value when rebuilding pixels.
     */
    private static final int BYTE_MASK = 0xff;
    /**
     * Bytes per pixel in the deprecated raw format: red, green, blue and alpha.
     */
    private static final int FOUR = 4;
    private static final int EIGHT = 8;
    private static final int SIXTEEN = 16;
    private static final int TWENTYFOUR = 24;
    /**
     * Channel masks for ARGB ints as returned by PixelGrabber: alpha in bits 24 to 31, red in 16
     * to 23, green in 8 to 15, blue in 0 to 7.
     */
    private static final int RED = 0xFF0000;
    private static final int GREEN = 0xFF00;
    private static final int BLUE = 0xFF;
    private static final int ALPHA = 0xFF000000;

    /**
     * 将XMLWriter的内容转换为String(一般为XML数据). <br>
     *
     * @param xmlw XML输出实例
     * @return 转换后的字符串
     */
    public static String writeXMLableAsString(XMLWriter xmlw) {
        // The root "R" element is written even when xmlw is null, giving an empty root without a
        // class attribute; flushing and closing before reading the buffer ensures all output is
        // present.
        StringWriter stringWriter = new StringWriter();
        XMLPrintWriter printWriter = XMLPrintWriter.create(stringWriter, false);
        printWriter.startTAG("R");
        if (xmlw != null) {
            printWriter.classAttr(xmlw.getClass());
            xmlw.writeXML(printWriter);
        }
        printWriter.end();
        printWriter.flush();
        printWriter.close();
        return stringWriter.getBuffer().toString();
    }

    /**
     * 把字符串解析为XMLReadable. <br>
     *
     * @param xmlableStr 字符串
     * @param r          可读xml
     * @return 可读的xml
     */
    public static XMLReadable readStringAsXMLable(String xmlableStr, XMLReadable r) {
        // Parse errors are only logged, and r is returned as passed in, possibly partly filled.
        try {
            XMLableReader xmlableReader = XMLableReader.createXMLableReader(xmlableStr);
            xmlableReader.readXMLObject(r);
        } catch (XMLStreamException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return r;
    }

    public static XMLReadable readStringAsXMLable(String xmlableStr) {

        // A null or empty string gives null, and so does a string whose root has no class
        // attribute or whose class cannot be instantiated.
        if (StringUtils.isEmpty(xmlableStr)) {
            return null;
        }
        XMLReadable r = null;
        try {
            XMLableReader xmlableReader = XMLableReader.createXMLableReader(xmlableStr);
            if (StringUtils.isNotBlank(xmlableReader.getAttrAsString("class", ""))) {
                // The class name is mapped before loading so that data written with old package
                // names builds the current class; newInstance needs an accessible no-argument
                // constructor.
                r = (XMLable) xmlableReader.getAttrAsClass(new ClassNameParser() {

                    public String parse(String className) {
                        return makeCompatibleBecauseOfTransferPackage(className);
                    }
                }).newInstance();
                xmlableReader.readXMLObject(r);
            }

        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return r;
    }

    /**
     * 写可写XML. <br>
     *
     * @param writer   输出流
     * @param xmlable  可写XML
     * @param tagName  标记
     */
    public static void writeXMLable(XMLPrintWriter writer, XMLable xmlable, String tagName) {
        if (xmlable == null) {
            return;
        }
        // The class attribute written here is what readXMLable uses to rebuild the object.
        writer.startTAG(tagName).classAttr(xmlable.getClass());
        xmlable.writeXML(writer);
        writer.end();
    }

    /**
     * 读取可写XML. <br>
     *
     * @param reader 输入流
     * @return 可写XML
     */
    public static XMLable readXMLable(XMLableReader reader) {
        XMLable xmlable = null;
        // Without a class attribute nothing is read and null is returned.
        if (reader.getAttrAsString("class", null) != null) {
            try {
                xmlable = (XMLable) reader.getAttrAsClass(new ClassNameParser() {

                    public String parse(String className) {
                        return makeCompatibleBecauseOfTransferPackage(className);
                    }
                }).newInstance();
                reader.readXMLObject(xmlable);
            } catch (XMLErrorMarkerException e) {
                throw e;
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return xmlable;
    }

    /**
     * The first matching rule wins, so order matters: "com.fr.chart.condition.AttrX" hits the Attr
     * rule and becomes "com.fr.chart.base.AttrX" before the general condition rule could send it
     * to chartglyph. Any name ending in ".CustomAttr" or ".ConditionAttr", in any package, maps to
     * one fixed class.
     */
    private static String makeCompatibleBecauseOfTransferPackage(String className) {
        if (className != null) {
            if (className.endsWith(".CustomAttr")) {
                return "com.fr.chart.chartglyph.CustomAttr";
            }
            if (className.endsWith(".ConditionAttr")) {
                return "com.fr.chart.chartglyph.ConditionAttr";
            }
            if (className.startsWith("com.fr.chart.plot")) {
                // replaceAll replaces every occurrence of the prefix in the name, not only the
                // leading one.
                return className.replaceAll("com.fr.chart.plot", "com.fr.chart.chartattr");
            }
            if (className.startsWith("com.fr.chart.condition.Attr")) {
                return className.replaceAll("com.fr.chart.condition", "com.fr.chart.base");
            }
            if (className.startsWith("com.fr.chart.condition")) {
                return className.replaceAll("com.fr.chart.condition", "com.fr.chart.chartglyph");
            }
            // AuthorityControlFilter is excluded and keeps its original name.
            if (className.startsWith("com.fr.privilege.filter") && !ComparatorUtils.equals(className, "com.fr.privilege.filter.AuthorityControlFilter")) {
                return className.replaceAll("com.fr.privilege.filter", "com.fr.fs.privilege.auth");
            }

            // Plugin providers are consulted only when no built-in rule matched; the first
            // provider that accepts the name decides, in the set's iteration order, and a name no
            // provider accepts is returned unchanged.
            ExtraClassManagerProvider extraClassManagerProvider = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
            if (extraClassManagerProvider != null) {
                Set list = extraClassManagerProvider.getArray("TransferPackageProvider");
                if (list != null) {
                    Iterator iterator = list.iterator();
                    while (iterator.hasNext()) {
                        TransferPackageProvider transferPackageProvider = (TransferPackageProvider) iterator.next();
                        if (transferPackageProvider.accept(className)) {
                            return transferPackageProvider.transfer(className);
                        }
                    }
                }
            }
        }
        return className;
    }

    public static String elementValue(XMLableReader reader) {
        String elementValue = reader.getElementValue();
        if (elementValue == null) {
            elementValue = "";
        }
        // The regex removes newline characters from the element text, so "ab\ncd" becomes "abcd";
        // a missing value becomes "".
        return elementValue.replaceAll("\\n", "");
    }

    /**
     * 读取image并且解码.
     *
     * @param reader xml的读取
     * @return 图片
     */
    public static Image readImage(XMLableReader reader) {
        // The element text is decoded to bytes and then to an Image, and any decoding failure
        // yields null.
        byte[] bytes = readByteArray(reader);
        return readImageFromData(bytes);
    }

    /**
     * Encode image.
     *
     * @param img image对象
     * @return byte[] 图片的字节数组
     */
    public static byte[] imageEncode(Image img) {
        return imageEncode(img, DEFAULT_IMAGE_FORMAT);
    }

    /**
     * Encode image.
     *
     * @param img        图片
     * @param formatName 图片格式
     * @return byte[] 图片的字节数组
     */
    public static byte[] imageEncode(Image img, String formatName) {
        // Close errors are only logged, and the bytes written so far are returned anyway.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        IOUtils.writeImage(img, formatName, stream);
        try {
            stream.flush();
            stream.close();
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return stream.toByteArray();
    }

    /**
     * Decode image.
     *
     * @param data 图片数组
     * @return Image 返回Image对象
     */
    public static Image imageDecode(byte[] data) {
        // An unreadable byte stream is logged and gives null instead of throwing.
        Image img;
        try {
            img = IOUtils.readImage(new ByteArrayInputStream(data));
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
        return img;
    }

    public static Image deprecatedReadImage(XMLableReader reader) {
        // Width and height default to 0, in which case the data must be empty to pass the length
        // check.
        int width = reader.getAttrAsInt("width", 0);
        int height = reader.getAttrAsInt("height", 0);
        byte[] data = readByteArray(reader);
        Image img;
        try {
            img = deprecatedDecodeImage(width, height, data);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
        return img;
    }

    private static byte[] deprecatedEncodeImage(Image img) {
        // The image is waited on first so that getWidth and getHeight report its real size before
        // pixels are grabbed.
        CoreGraphHelper.waitForImage(img);
        int[] pixels = grabImagePixelsArray(img, img.getWidth(null),
                img.getHeight(null));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int pixel = 0;
        for (int i = 0; i < pixels.length; i++) {
            pixel = pixels[i];
            // Each pixel becomes four bytes in R, G, B, A order, matching the read order in
            // deprecatedDecodeImage; for example 0x80FF0000 is written as FF, 00, 00, 80.
            stream.write((byte) ((pixel & RED) >> SIXTEEN));
            stream.write((byte) ((pixel & GREEN) >> EIGHT));
            stream.write((byte) (pixel & BLUE));
            stream.write((byte) ((pixel & ALPHA) >> TWENTYFOUR));
        }
        return stream.toByteArray();
    }

    /**
     * Decode image.
     *
     * @param width  图片 宽
     * @param height 图片 高
     * @param data   图片 字节
     * @return Image 返回的图片对象
     * @throws Exception 抛出的异常
     */
    public static Image deprecatedDecodeImage(int width, int height, byte[] data)
            throws Exception {
        // The byte count must be exactly four per pixel, so a 2 by 3 image needs 24 bytes;
        // otherwise a localized message naming both sizes is thrown.
        if (width * height * FOUR != data.length) {
            throw new Exception(
                    StableUtils.join(new String[]{InterProviderFactory.getProvider().getLocText("Fine-Core_EX_Image_Stored_Is_Broken"), ":",
                            String.valueOf(width), "*", String.valueOf(height),
                            "*4=", String.valueOf(width * height * FOUR),
                            "!=", String.valueOf(data.length)}));
        }
        int[] pixels = new int[width * height];
        int offset = 0;
        int pixel = 0;
        int red = 0;
        int green = 0;
        int blue = 0;
        int alpha = 0;
        for (int i = 0; i < height; i++) {
            for (int m = 0; m < width; m++) {
                // Masking is needed because Java bytes are signed: without it, 0x80 would
                // sign-extend to 0xFFFFFF80 and overwrite the higher channels when ORed.
                red = data[offset++] & BYTE_MASK;
                green = data[offset++] & BYTE_MASK;
                blue = data[offset++] & BYTE_MASK;
                alpha = data[offset++] & BYTE_MASK;
                pixels[pixel++] = (alpha << TWENTYFOUR) | (red << SIXTEEN)
                        | (green << EIGHT) | blue;
            }
        }
        // The pixels are row-major with offset 0 and a scan width equal to the image width.
        return Toolkit.getDefaultToolkit().createImage(
                new MemoryImageSource(width, height, pixels, 0, width)
        );
    }

    /**
     * 把一副图片读入int数组 具体情况可参看 java.awt.image.PixelGrabber 的说明
     *
     * @param img    图片对象
     * @param width  图片宽
     * @param height 图片高
     * @return int数组
     */
    private static int[] grabImagePixelsArray(Image img, int width, int height) {
        int[] pixels = new int[width * height];
        // Pixels are grabbed from the origin with a scan width of width; if the grab is
        // interrupted, the partly filled array is still returned.
        PixelGrabber pg = new PixelGrabber(img, 0, 0, width, height, pixels, 0,
                width);
        try {
            pg.grabPixels();
        } catch (InterruptedException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return pixels;
    }

    public static byte[] readByteArray(XMLableReader reader) {
        // The element text holds the bytes encoded by writeByteArray and is decoded back here.
        return XMLEncodeUtils.decodeStringAsBytes(reader.getElementValue());
    }

    /**
     * Write image. <br>
     *
     * @param writer writer
     * @param image  image
     */
    public static void writeImage(XMLPrintWriter writer, Image image) {
        writeImage(writer, image, DEFAULT_IMAGE_FORMAT);
    }

    /**
     * Write image.
     *
     * @param writer        writer
     * @param image         image
     * @param fileExtension 输出格式，常见的如png，jpg.
     */
    public static void writeImage(XMLPrintWriter writer, Image image, String fileExtension) {
        // A null image writes nothing at all, not even an empty "IM" tag.
        if (image == null) {
            return;
        }
        writer.startTAG("IM");
        byte[] imgBytes = imageEncode(image, fileExtension);
        writeByteArray(writer, imgBytes);
        writer.end();
    }

    /**
     * Write byte[].
     *
     * @param writer     writer
     * @param imageBytes 图片字节数组
     */
    public static void writeByteArray(XMLPrintWriter writer, byte[] imageBytes) {
        writer.textNode(XMLEncodeUtils.encodeBytesAsString(imageBytes));
    }

    /**
     * 读取Object,包括数据与数组. <br>
     *
     * @param reader 输入流
     * @return 对象
     */
    public static Object readObject(XMLableReader reader) {
        return readObject(reader, false);
    }

    /**
     * 读取Object,包括数据与数组. <br>
     *
     * @param reader      输入流
     * @param isXLSWriter 是否以excel的形式解析
     * @return Object 对象
     */
    public static Object readObject(XMLableReader reader, boolean isXLSWriter) {
        //默认为 String
        String xmlTag = "String";
        String xmlTagTmp;
        // The "t" attribute selects the tokenizer's type, with "String" used when it is absent.
        if ((xmlTagTmp = reader.getAttrAsString("t", null)) != null) {
            xmlTag = xmlTagTmp;
        }
        return Object_Tokenizer.tokenizerObject(reader, isXLSWriter, xmlTag, null);
    }

    /**
     * 输出Object. <br>
     *
     * @param writer 输出流
     * @param target 对象
     * @param str    标记
     */
    public static void writeObject(XMLPrintWriter writer, Object target, String str) {
        // A null target writes no element; the "t" and "class" attributes are added only when the
        // chosen writer supplies non-blank values.
        if (target == null) {
            return;
        }
        ObjectXMLWriter xmlWriter = Object_XML_Writer_Finder.as(target);
        String type = xmlWriter.type();
        String className = xmlWriter.className();

        writer.startTAG(str);
        if (StringUtils.isNotBlank(type)) {
            writer.attr("t", type);
        }

        if (StringUtils.isNotBlank(className)) {
            writer.attr("class", className);
        }

        xmlWriter.writeXML(writer);
        writer.end();
    }

    /**
     * 输出Object. <br>
     */
    public static void writeObject(XMLPrintWriter writer, Object obj) {
        // Uses "O" as the element tag.
        writeObject(writer, obj, "O");
    }


    /**
     * 解码图片.
     *
     * @param data 图片字节数组
     * @return 返回图片
     */
    public static Image readImageFromData(byte[] data) {
        // imageDecode already handles IOException; this outer catch also turns other runtime
        // failures, such as a null array, into null.
        Image img;
        try {
            img = imageDecode(data);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
        return img;
    }

    public static ImageProvider readFRImage(XMLableReader reader) {
        // The bytes are wrapped without decoding, and FineImage decodes them on the first getImage
        // call.
        byte[] data = readByteArray(reader);

        return new FineImage(data);

    }
}
