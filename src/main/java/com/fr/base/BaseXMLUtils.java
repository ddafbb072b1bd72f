package com.fr.base;

import com.fr.general.Background;
import com.fr.general.FRFont;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;

/**
 * XML of the report model's values: fonts ({@code FRFont}), backgrounds ({@code Background})
 * and cell styles ({@code Style}). The read methods take the reader standing on the element.
 */
public class BaseXMLUtils {

    /** The package of the backgrounds, named in XML by their simple class name. */
    private static final String BACKGROUND_PACKAGE = "com.fr.base.background.";

    private BaseXMLUtils() {
    }

    /**
     * Writes {@code <FRFont name=".." style=".." size=".." foreground=".." .../>}; nothing for null.
     */
    public static void writeFRFont(XMLPrintWriter writer, FRFont font) {
        if (font == null) {
            return;
        }
        writer.startTAG("FRFont")
                .attr("name", font.getName())
                .attr("style", font.getStyle())
                .attr("size", font.getSize2D())
                .attr("foreground", font.getForeground().getRGB());
        if (font.getUnderline() != FRFont.UNDERLINE_NONE) {
            writer.attr("underline", font.getUnderline());
        }
        if (font.isStrikethrough()) {
            writer.attr("isStrikethrough", true);
        }
        if (font.isShadow()) {
            writer.attr("isShadow", true);
        }
        if (font.isSuperscript()) {
            writer.attr("isSuperscript", true);
        }
        if (font.isSubscript()) {
            writer.attr("isSubscript", true);
        }
        writer.end();
    }

    public static FRFont readFRFont(XMLableReader reader) {
        return FRFont.getInstance(
                reader.getAttrAsString("name", FRFont.DEFAULT_FONTNAME),
                reader.getAttrAsInt("style", Font.PLAIN),
                reader.getAttrAsFloat("size", FRFont.DEFAULT_FONTSIZE),
                reader.getAttrAsColor("foreground", Color.BLACK),
                reader.getAttrAsInt("underline", FRFont.UNDERLINE_NONE),
                reader.getAttrAsBoolean("isStrikethrough", false),
                reader.getAttrAsBoolean("isShadow", false),
                reader.getAttrAsBoolean("isSuperscript", false),
                reader.getAttrAsBoolean("isSubscript", false));
    }

    /**
     * Writes {@code <Background name="type" ...>} with the background's own attributes and
     * children; nothing for null.
     */
    public static void writeBackground(XMLPrintWriter writer, Background background) {
        if (background == null) {
            return;
        }
        writer.startTAG("Background");
        background.writeAdditionalAttr(writer);
        writer.end();
    }

    /**
     * Reads the background that the "name" attribute names (the simple name of a class in
     * com.fr.base.background). Null when there is no name or no such background.
     */
    public static Background readBackground(XMLableReader reader) {
        String name = reader.getAttrAsString("name", null);
        if (StringUtils.isBlank(name)) {
            return null;
        }
        try {
            Class<?> clazz = Class.forName(BACKGROUND_PACKAGE + name.trim());
            if (!Background.class.isAssignableFrom(clazz)) {
                return null;
            }
            Background background = (Background) clazz.getDeclaredConstructor().newInstance();
            return background.readAdditionalAttr(reader);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("Unknown background {}: {}", name, e.getMessage());
            return null;
        }
    }

    /**
     * Writes a whole cell style: {@code <Style ...>} with its layout attributes, then its font,
     * format and left border as children. Nothing for null.
     */
    public static void writeStyle(XMLPrintWriter writer, Style style) {
        if (style == null) {
            return;
        }
        writer.startTAG("Style")
                .attr("horizontal_alignment", style.getHorizontalAlignment())
                .attr("vertical_alignment", style.getVerticalAlignment())
                .attr("textStyle", style.getTextStyle())
                .attr("verticalText", style.getVerticalText())
                .attr("rotation", style.getRotation())
                .attr("paddingLeft", style.getPaddingLeft())
                .attr("paddingRight", style.getPaddingRight())
                .attr("lineSpacing", style.getLineSpacing())
                .attr("spacingBefore", style.getSpacingBefore())
                .attr("spacingAfter", style.getSpacingAfter());
        writeFRFont(writer, style.getFRFont());
        Format format = style.getFormat();
        if (format instanceof DecimalFormat) {
            writer.startTAG("Format").attr("class", DecimalFormat.class.getName())
                    .attr("pattern", ((DecimalFormat) format).toPattern()).end();
        } else if (format instanceof SimpleDateFormat) {
            writer.startTAG("Format").attr("class", SimpleDateFormat.class.getName())
                    .attr("pattern", ((SimpleDateFormat) format).toPattern()).end();
        }
        if (style.getBorderLeft() != 0) {
            writer.startTAG("Border").attr("left", style.getBorderLeft()).end();
        }
        writer.end();
    }

    /**
     * Reads a style written by {@link #writeStyle}; what is absent keeps the default style's value.
     */
    public static Style readFullStyle(XMLableReader reader) {
        final Style[] style = {Style.getInstance()
                .deriveHorizontalAlignment(reader.getAttrAsInt("horizontal_alignment", Style.DEFAULT_STYLE.getHorizontalAlignment()))
                .deriveVerticalAlignment(reader.getAttrAsInt("vertical_alignment", Style.DEFAULT_STYLE.getVerticalAlignment()))
                .deriveTextStyle(reader.getAttrAsInt("textStyle", Style.DEFAULT_STYLE.getTextStyle()))
                .deriveVerticalText(reader.getAttrAsInt("verticalText", Style.DEFAULT_STYLE.getVerticalText()))
                .deriveRotation(reader.getAttrAsInt("rotation", Style.DEFAULT_STYLE.getRotation()))
                .derivePaddingLeft(reader.getAttrAsInt("paddingLeft", Style.DEFAULT_STYLE.getPaddingLeft()))
                .derivePaddingRight(reader.getAttrAsInt("paddingRight", Style.DEFAULT_STYLE.getPaddingRight()))
                .deriveLineSpacing(reader.getAttrAsInt("lineSpacing", Style.DEFAULT_STYLE.getLineSpacing()))
                .deriveSpacingBefore(reader.getAttrAsInt("spacingBefore", Style.DEFAULT_STYLE.getSpacingBefore()))
                .deriveSpacingAfter(reader.getAttrAsInt("spacingAfter", Style.DEFAULT_STYLE.getSpacingAfter()))};
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                if (!reader.isChildNode()) {
                    return;
                }
                String tag = reader.getTagName();
                if ("FRFont".equals(tag)) {
                    style[0] = style[0].deriveFRFont(readFRFont(reader));
                } else if ("Format".equals(tag)) {
                    style[0] = style[0].deriveFormat(readFormat(reader));
                } else if ("Border".equals(tag)) {
                    style[0] = style[0].deriveBorderLeft(reader.getAttrAsInt("left", 0));
                }
            }
        });
        return style[0];
    }

    private static Format readFormat(XMLableReader reader) {
        String className = reader.getAttrAsString("class", null);
        String pattern = reader.getAttrAsString("pattern", StringUtils.EMPTY);
        if (DecimalFormat.class.getName().equals(className)) {
            return new DecimalFormat(pattern);
        }
        if (SimpleDateFormat.class.getName().equals(className)) {
            return new SimpleDateFormat(pattern);
        }
        return null;
    }
}
