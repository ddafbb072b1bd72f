/*
 * Static helpers for report rendering and conversion: many public methods forward to IOUtils,
 * StableUtils, GeneralUtils or the JSON utilities, while most of the logic here splits cell text
 * into lines and draws it. drawStringStyleInRotation is the drawing entry point. It applies the
 * style font and paint to the Graphics2D and lets a FontProcessor plugin replace the font. It then
 * picks a horizontal alignment and dispatches to composed image-and-text, rotated or line-by-line
 * drawing, and finally restores the caller's font and paint. getLineTextList does the line
 * splitting: it hands vertical text to a VerticalTextProcessor and otherwise either breaks on
 * literal backslash-n markers or wraps by measured pixel width. A registered
 * AutoChangeLineAndDrawProcess takes over both wrapping and drawing, and the wrapping helpers
 * share a two-slot int array and two StringBuffers that they mutate in place.
 */
package com.fr.base;

import com.fr.base.regist.LicenseConfigManager;
import com.fr.config.ServerPreferenceConfig;
import com.fr.data.api.TableDataAssist;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRFont;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.IOUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONUtils;
import com.fr.json.revise.EmbedJson;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.report.fun.VerticalTextProcessor;
import com.fr.report.fun.impl.DefaultVerticalTextProcessor;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.GraphDrawHelper;
import com.fr.stable.ListSet;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.fun.AutoChangeLineAndDrawProcess;
import com.fr.stable.fun.FontProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.PT;
import com.fr.stable.unit.UNIT;
import com.fr.workspace.WorkContext;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Holds only static members and cannot be instantiated from outside, since its only constructor is
 * private.
 */
public class BaseUtils {

    /**
     * Private and empty, so the class is used only through its static methods.
     */
    private BaseUtils() {
    }

    /**
     * 封装的图片读取和缓存类, 根据参数path, 先从缓存中取, 如果无缓存则直接从磁盘上读出, 并放入缓存
     *
     * @param path 源图片文件路径
     * @return 缓存中图片
     * @see IOUtils#readImageWithCache(String)
     */
    public static java.awt.image.BufferedImage readImageWithCache(String path) {
        // Pure delegation to IOUtils; the cache lookup and filling described above happen there.
        return IOUtils.readImageWithCache(path);
    }

    public static java.awt.image.BufferedImage readCacheImage(String path) {
        // Delegates to IOUtils.readCacheImage with the same path.
        return IOUtils.readCacheImage(path);
    }

    /**
     * 图片读取方法, 直接根据参数path从磁盘上读图片, 并放入缓存, 用于普通的图片读取
     *
     * @param path 源图片文件路径
     * @return 图片
     * @see IOUtils#readImage(String)
     */
    public static java.awt.image.BufferedImage readImage(String path) {
        return IOUtils.readImage(path);
    }

    public static javax.swing.Icon readIcon(String path) {
        return IOUtils.readIcon(path);
    }

    public static java.awt.image.BufferedImage readImage(java.io.InputStream in) throws java.io.IOException {
        return IOUtils.readImage(in);
    }

    /**
     * 将ColumnRow转化为表达式
     *
     * @param cr 输入的ColumnRow对象
     * @return column, row表达式
     */
    public static String convertColumnRowToCellString(ColumnRow cr) {
        // A null ColumnRow yields the empty string rather than an exception; otherwise the
        // ColumnRow's own toString supplies the cell text.
        return cr != null ? cr.toString() : "";
    }

    /**
     * 将表达式转化为ColumnRow
     *
     * @param cellString 输入的单元格位置字符串
     * @return ColumnRow对象
     */
    public static ColumnRow convertCellStringToColumnRow(String cellString) {
        // No null check here, unlike the reverse conversion; parsing and the handling of bad input
        // belong to ColumnRow.valueOf.
        return ColumnRow.valueOf(cellString);
    }

    public static String readBuildNO() {
        return GeneralUtils.readBuildNO();
    }

    /**
     * 读出resources目录下指定文件内容,[用默认的locale读出]
     *
     * @param path 文件路径,譬如 /com/fr/base/ReportUtils.java
     * @return 文件内容的字符串
     */
    public static String readResourceAsString(String path) {
        // Uses the default locale; the two-argument overload passes an explicit locale string
        // through to IOUtils.
        return IOUtils.readResourceAsString(path);
    }

    /**
     * 读出resources目录下指定文件内容,[用特定的locale读出]
     *
     * @param path 文件路径,譬如 /com/fr/base/ReportUtils.java
     * @return 文件内容的字符串
     */
    public static String readResourceAsString(String path, String locale) {
        return IOUtils.readResourceAsString(path, locale);
    }

    /**
     * 获得给定对象的依赖关系.
     *
     * @param ob 给定对象
     * @return 依赖关系
     */
    @Deprecated
    public static String[] getDependence(Object ob, CalculatorProvider cal) {
        try {
            // Calls FormUtils.getDependence reflectively by class name, so this module needs no
            // compile-time reference to that class; the result is cast to String[].
            return (String[]) StableUtils.invokeMethod("com.fr.form.FormUtils", "getDependence", new Class[]{Object.class, CalculatorProvider.class}, new Object[]{ob, cal});
        } catch (Exception e) {
            // Any failure, including a missing class or method, is logged and swallowed, so
            // callers receive null and must check for it.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return null;
    }


    /**
     * 将给定路径的资源文件转换成InputStream，path如/com/fr/design/windows/support.xml
     *
     * @param path 资源文件路径
     * @return 返回资源文件路径对应的InputStream
     */
    public static java.io.InputStream readResource(String path) {
        return IOUtils.readResource(path);
    }

    /**
     * 将给的的image截取给定大小并转化为Icon, 主要用于Icon的创建.
     *
     * @param image  给定的图片
     * @param startx 开始截取x坐标
     * @param starty 开始截取y坐标
     * @param width  宽度
     * @param heigth 长度
     * @return 生成的Icon类
     */
    public static javax.swing.ImageIcon createIcon(Image image, int startx, int starty, int width, int heigth) {
        // A throwaway JFrame serves only as the Component that creates the image; the
        // CropImageFilter keeps the rectangle starting at (startx, starty) with the given width
        // and height, so the icon shows just that region.
        image = new JFrame().createImage(new FilteredImageSource(image.getSource(), new CropImageFilter(
                startx, starty, width, heigth)));
        return new javax.swing.ImageIcon(image);
    }

    /**
     * 将数组转换成字符串
     *
     * @param ls        列举对象数组
     * @param separator 分隔符
     * @return 字符串
     */
    public static String toLongArrayString(long[] ls, char separator) {
        // Joins the values with the separator placed only between elements: {1, 2, 3} with ','
        // gives "1,2,3", and a null or empty array gives the empty string.
        StringBuffer sb = new StringBuffer();
        if (ls != null) {
            for (int i = 0; i < ls.length; i++) {
                if (i != 0) {
                    sb = sb.append(separator);
                }
                sb.append(ls[i]);
            }
        }
        return sb.toString();
    }

    /**
     * 字符串转换成长整型数组
     *
     * @param str       字符串
     * @param separator 分隔符
     * @return 列举对象数组
     */
    public static long[] toLongArrayFromStr(String str, char separator) {
        List list = new ArrayList();
        // Null input gives an empty array; an empty string is passed on to splitString, so its
        // handling depends on that method.
        if (str == null) {
            return new long[0];
        }
        String[] ls = StableUtils.splitString(str, String.valueOf(separator));
        for (int i = 0; i < ls.length; i++) {
            // Each piece is trimmed before parsing, so "1, 2" with ',' yields {1, 2}; a piece that
            // is not a valid long makes Long.valueOf throw NumberFormatException, which propagates
            // to the caller.
            list.add(Long.valueOf(ls[i].trim()));
        }
        // Unboxes the collected Long values into a primitive array of the same length and order.
        long[] returnValue = new long[list.size()];
        for (int j = 0; j < returnValue.length; j++) {
            returnValue[j] = ((Long) list.get(j)).longValue();
        }
        return returnValue;
    }

    /**
     * 设置当前使用的字体.
     *
     * @param g  Graphics
     * @param e  格式名
     * @param rt 字体分辨率
     */
    public static Font getStyleFont(Graphics2D g, Style e, int rt) {
        // Derives the drawing font from the style's FRFont at resolution rt, then mutates g: font
        // and paint are set only when they differ from the current ones. The computed font is
        // returned so callers can measure with it, and callers that need the old state must save
        // it first, as drawStringStyleInRotation does.
        FRFont frFont = e.getFRFont();
        Font font = initFontWithLocaleAndG2d(g, frFont, rt);
        // 如果没有变化, 则不设置
        if (!ComparatorUtils.equals(font, g.getFont())) {
            g.setFont(font);
        }
        // The paint becomes the font's foreground color, so text drawn afterwards uses the style
        // color without further setup.
        Color color = frFont.getForeground();
        if (!ComparatorUtils.equals(color, g.getPaint())) {
            g.setPaint(color);
        }
        return font;
    }

    /**
     * 根据Locale和Graphics2D初始化字体
     */
    private static Font initFontWithLocaleAndG2d(Graphics2D g2d, FRFont frFont, int rt) {
        Locale locale = GeneralContext.getLocale();
        if (ComparatorUtils.equals(Locale.ENGLISH, locale)) {
            FRFont.getInstance("Dialog", frFont.getStyle(), frFont.getSize());
        }

        // Scales the FRFont to resolution rt; this scaled font is the result unless the PDF case
        // below replaces it.
        Font font = frFont.applyResolutionNP(rt);

        // When the Graphics2D's toString mentions PdfGraphics2D and the font is named SimSun, the
        // font is rebuilt with the localized Song typeface name. The rebuilt font keeps the scaled
        // style and size, plus the FRFont's color, underline, strikethrough, shadow, superscript
        // and subscript settings.
        if(g2d.toString().indexOf("PdfGraphics2D") != -1 && ComparatorUtils.equals("SimSun", frFont.getName())) {
            font = FRFont.getInstance(
                    InterProviderFactory.getProvider().getLocText("Fine-Core_Base_Song_TypeFace"),font.getStyle(), font.getSize(), frFont.getForeground(),frFont.getUnderline(),frFont.isStrikethrough(),frFont.isShadow(),frFont.isSuperscript(),frFont.isSubscript());
        }
        return font;
    }

    /**
     * 获取文字在水平上的排列方式.
     *
     * @param s 排列风格.
     * @return 排列方式.
     */
    public static int getAlignment4Horizontal(Style s) {
        // Passing null for the object means an auto alignment of -1 is never resolved, so the
        // style's raw horizontal alignment is returned as is.
        return getAlignment4Horizontal(s, null);
    }

    /**
     * 获得指定索引的列的不同的值.
     *
     * @param tm 数据表格模型
     * @param columnIdx 索引
     * @return 不同值
     * @throws TableDataException 抽取数据出错的异常
     */
    public static Object[] getDistinctValues(DataModel tm, int columnIdx) throws TableDataException {
        // Every row's value is offered to the ListSet, and the distinct result relies on it
        // rejecting duplicates.
        ListSet set = new ListSet();
        // A column index of -1 skips the scan and yields an empty array; other out-of-range
        // indexes are passed to the DataModel unchecked.
        if (columnIdx != -1) {
            int rowCount = tm.getRowCount();
            for (int j = 0; j < rowCount; j++) {
                set.add(tm.getValueAt(j, columnIdx));
            }
        }
        return set.toArray();
    }

    /**
     * 获取文字在水平上的排列方式.
     *
     * @param s 排列风格.
     * @param obj 显示的对象
     * @return 排列方式.
     */
    public static int getAlignment4Horizontal(Style s, Object obj) {
        // Only an alignment of -1 is resolved from the value. A Number, or a String that is
        // numeric or shown through a NumberFormat, gets 4 (right), and any other String gets 2
        // (left). Other objects keep -1, so "12.5" gives 4 and "abc" gives 2.
        int align = s.getHorizontalAlignment();
        if (obj != null && align == -1) {
            if (obj instanceof String) {
                if (s.getFormat() instanceof NumberFormat || StableUtils.isNumber((String) obj)) {
                    align = 4;
                } else {
                    align = 2;
                }
            } else if (obj instanceof Number) {
                align = 4;
            }
        }
        return align;
    }

    /**
     * Draw string style in rotation.
     *
     * @param g2d   the target g2d.
     * @param width width
     * @param height height
     * @param text  the text.
     * @param style the style.
     * @param rt    the resolution.
     */
    public static void drawStringStyleInRotation(Graphics2D g2d, int width, int height, String text,
                                                 Style style, int rt) {
        // Delegates with no background image, zero gap and both auto-resize flags off, so the
        // composed image branch is never taken.
        drawStringStyleInRotation(g2d, width, height, text, style, null, 0, false, false, rt);
    }

    /**
     * Draw string style in rotation.
     *
     * @param g2d                 the target g2d.
     * @param width               width
     * @param height              height
     * @param text                the text.
     * @param style               the style.
     * @param backgroundImage     background
     * @param horizontalGap       horizontalGap
     * @param autoResize          autoResize
     * @param autoResizeForImageX autoResizeForImageX
     * @param rt                  the resolution.
     */
    public static void drawStringStyleInRotation(Graphics2D g2d, int width, int height, String text,
                                                 Style style, Image backgroundImage, final int horizontalGap, final boolean autoResize,
                                                 final boolean autoResizeForImageX, int rt) {
        // Blank text draws nothing and leaves g2d unchanged, since this return precedes the font
        // and paint changes.
        if (StringUtils.isBlank(text)) {
            return;
        }
        // The caller's paint and font are saved here because getStyleFont and readExtraFont
        // overwrite them; both are put back after drawing.
        Paint bp = g2d.getPaint();
        Font bf = g2d.getFont();
        // A null style falls back to Style.DEFAULT_STYLE.
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }
        Font font = getStyleFont(g2d, style, rt);
        font = readExtraFont(g2d, font);

        // The text is passed so that an auto (-1) alignment resolves to right for numeric text and
        // left otherwise.
        int horizontal = getAlignment4Horizontal(style, text);

        // A background image always wins. Otherwise, a non-zero rotation with getVerticalText 0
        // goes to drawHorizontalText for rotated drawing, and every other case goes to
        // drawRotationText for line-by-line drawing, including unrotated text and vertical text.
        if (backgroundImage != null) {
            drawComposedText(g2d, text, font, style, backgroundImage, horizontalGap, autoResize, autoResizeForImageX, width, height, horizontal, rt);
        } else if (style.getRotation() != 0 && style.getVerticalText() == 0) {
            drawHorizontalText(g2d, text, font, style, width, height, horizontal);
        } else {
            drawRotationText(g2d, text, style, font, width, height, horizontal, rt);
        }
        g2d.setFont(bf);
        g2d.setPaint(bp);
    }

    private static Font readExtraFont(Graphics2D g2d, Font font) {
        // Looks up a plugin FontProcessor; when one is present, its returned font replaces both
        // the result and g2d's font, otherwise the font passes through unchanged.
        ExtraClassManagerProvider extraClassManager = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
        if (extraClassManager != null) {
            FontProcessor fontProcessor = (FontProcessor) extraClassManager.getSingle("FontProcessor");
            if (fontProcessor != null) {
                font = fontProcessor.readExtraFont(font);
                g2d.setFont(font);
            }
        }
        return font;
    }

    private static void drawComposedText(Graphics2D g2d, String text, Font styleFont, Style style,
                                         Image backgroundImage, final int horizontalGap, final boolean autoResize,
                                         final boolean autoResizeForImageX, int width, int height, int horizontal, int resolution) {
        // A registered AutoChangeLineAndDrawProcess takes over the whole drawing, and the
        // background image is then not drawn here.
        AutoChangeLineAndDrawProcess process = AutoChangeLineAndDrawManager.getProcess();
        if (process != null) {
            process.drawRotationText(g2d, text, new ObjectHolder(style), styleFont, width, height, horizontal,
                    resolution);
            return;
        }
        // A zero or negative cell size draws nothing.
        if (width <= 0 || height <= 0) {
            return;
        }
        FontMetrics fm = GraphHelper.getFontMetrics(styleFont);
        int lineHeight = fm.getHeight();
        double spacing;
        // Line spacing is stored in points and converted to pixels at the given resolution.
        spacing = PT.pt2pix(style.getLineSpacing(), resolution);
        // The ratio is a double: an integer division gave 0 for an image taller than wide.
        double widthHeightRatio = (double) backgroundImage.getWidth(null) / backgroundImage.getHeight(null);
        // Caps the image-height estimate at twice the cell height so the fitting loop below ends
        // even if the line count keeps changing.
        int maxHeight = 2 * height;
        // The gap applies on a side only when that side has an image: autoResize controls the left
        // side and autoResizeForImageX the right.
        int thisHorizontal = autoResize ? horizontalGap : 0;
        int thatHorizontal = autoResizeForImageX ? horizontalGap : 0;
        // First wrap at the full cell width; the loop re-wraps with the image widths and gaps
        // subtracted.
        List lineTextList = getLineTextList(text, style, styleFont, height, width, resolution);
        double textWidth = 0;
        double textHeight = 0;
        double imageAreaWidth = 0;
        double textAreaX = 0;
        double textAreaY = 0;
        double imageAreaHeight = 0;
        double leftImageWidth = 0;
        double rightImageWidth = 0;
        // 估计图片的高度，循环, 通过图片高度来控制循环.
        while (true) {
            // 减去要排版图片的大小，影响着换行
            double tempHeight = 0;
            // The image is as tall as the text block: n lines need n line heights plus n-1
            // spacings, so 3 lines of 16 px with 4 px spacing give 56 px.
            for (int i = 0; i < lineTextList.size(); i++) {
                tempHeight += (i > 0 ? spacing : 0) + lineHeight;
            }
            imageAreaHeight = tempHeight;
            // Image width follows the image's aspect ratio, so a 200x100 image beside 56 px of
            // text is 112 px wide.
            imageAreaWidth = 1.0 * imageAreaHeight * widthHeightRatio;
            // 左右边图片处理周围文字,默认imageAreaWidth=0
            leftImageWidth = (autoResize ? imageAreaWidth : 0);
            rightImageWidth = (autoResizeForImageX ? imageAreaWidth : 0);
            List tmpList = getLineTextList(text, style, styleFont, height,
                    width - leftImageWidth - thisHorizontal - thatHorizontal - rightImageWidth, resolution);
            // Stops once narrowing the text area no longer changes the line count, which means the
            // image size matches the text beside it, or once the image grows past maxHeight.
            // Otherwise each pass re-estimates with the new line count.
            if (tmpList.size() == lineTextList.size() || imageAreaHeight > maxHeight) {
                lineTextList = tmpList;
                break;
            }
            lineTextList = tmpList;
        }
        textWidth = 0;
        textHeight = 0;
        // The text block width is the widest wrapped line, and its height uses the same
        // lines-plus-spacing rule as the image estimate.
        for (int i = 0; i < lineTextList.size(); i++) {
            int copyTextWidth = fm.stringWidth((String) lineTextList.get(i));
            textWidth = copyTextWidth > textWidth ? copyTextWidth : textWidth;
            textHeight += (i > 0 ? spacing : 0) + lineHeight;
        }
        // 决定文字和图片位置
        double leftImageX;
        double rightImageX;
        // Lays out left image, gap, text, gap and right image as one row; zero-width parts
        // collapse, so with no images the row is just the text.
        if (horizontal == 2) {// 左对齐
            leftImageX = 0;
            textAreaX = leftImageX + leftImageWidth + thisHorizontal;
            rightImageX = textAreaX + textWidth + thatHorizontal;
        } else if (horizontal == 4) {// 右对齐
            rightImageX = width - rightImageWidth;
            textAreaX = rightImageX - thatHorizontal - textWidth;
            leftImageX = textAreaX - thisHorizontal - leftImageWidth;
        } else {// 中对齐
            // Centering splits the leftover width equally: in a 300 px cell with a 112 px left
            // image, a 4 px gap and 150 px of text, the row starts at (300-112-4-150)/2 = 17.
            leftImageX = (width - leftImageWidth - thisHorizontal - textWidth - thatHorizontal - rightImageWidth) / 2.0;
            textAreaX = leftImageX + leftImageWidth + thisHorizontal;
            rightImageX = textAreaX + textWidth + thatHorizontal;
        }
        // This centered value is overwritten by calculateTextY below; only imageAreaY positions
        // the images.
        textAreaY = (height - textHeight) / 2;
        double imageAreaY = (height - imageAreaHeight) / 2;
        //画图片
        if (leftImageWidth > 0) {
            // Scales the image from its natural size to exactly leftImageWidth by imageAreaHeight
            // and places it at the computed corner.
            AffineTransform tx = new AffineTransform();
            tx.translate(leftImageX, imageAreaY);
            tx.scale(leftImageWidth / backgroundImage.getWidth(null), imageAreaHeight / backgroundImage.getHeight(null));
            g2d.drawImage(backgroundImage, tx, null);
        }
        // The first baseline comes from the style's vertical alignment and spacing, not from the
        // image position.
        textAreaY = calculateTextY(style, height, lineHeight, fm.getAscent(), lineTextList, resolution);

        // 在指定位置画文字
        for (int i = 0; i < lineTextList.size(); i++) {
            String line = (String) lineTextList.get(i);
            double currentLineWidth = fm.stringWidth(line);
            double startX = 0;
            if (horizontal == 2) {
                startX = textAreaX;
            } else if (horizontal == 4) {
                // Within the text block, right alignment pushes shorter lines to the block's right
                // edge and the default case centers them; left alignment starts every line at the
                // block's left edge.
                startX = textAreaX + (textWidth - currentLineWidth);
            } else {
                startX = textAreaX + (textWidth - currentLineWidth) / 2;
            }
            GraphHelper.drawString(g2d, line, startX, textAreaY);
            // Each following baseline moves down by one line height plus the line spacing.
            textAreaY += (lineHeight + spacing);
        }
        //画图片
        if (rightImageWidth > 0) {
            AffineTransform tx = new AffineTransform();
            tx.translate(rightImageX, imageAreaY);
            tx.scale(rightImageWidth / backgroundImage.getWidth(null), imageAreaHeight / backgroundImage.getHeight(null));
            // When images sit on both sides, the right copy is flipped horizontally within its own
            // bounds, in image coordinates before the scale applies.
            if (leftImageWidth > 0) {//如果左右都要处理
                //则水平翻转backgroundImage
                tx.translate(backgroundImage.getWidth(null) / 2.0, 0);
                tx.scale(-1, 1);
                tx.translate(-backgroundImage.getWidth(null) / 2.0, 0);
            }
            g2d.drawImage(backgroundImage, tx, null);
        }
    }

    private static void drawHorizontalText(Graphics2D g2d, String text, Font styleFont, Style style,
                                           double width, double height, int horizontal) {
        AffineTransform tximg = new AffineTransform();
        tximg.rotate(-Math.toRadians(style.getRotation()));
        // Starts from the cell center. The center is kept in a direction when the rotated text's
        // bounds are not smaller than the cell there, or when the alignment has no branch below.
        double startX = width / 2;
        double startY = height / 2;
        // 处理水平方向
        Dimension2D dim = GraphHelper.stringDimensionWithRotation(text, styleFont, 0 - style.getRotation(),
                g2d.getFontRenderContext());
        // Uses the text's bounding box after rotating by the negated style angle. When the box is
        // narrower than the cell, alignment 2 puts the center half a box width from the left edge.
        // Alignment 4 puts it half a box width from the right edge, less the horizontal part of
        // the left padding.
        if (dim.getWidth() < width) {
            if (horizontal == 2) {
                startX = dim.getWidth() / 2;
            } else if (horizontal == 4) {
                startX = width - dim.getWidth() / 2 - style.getPaddingLeft() * Math.cos(Math.toRadians(style.getRotation()));
            }
        }

        // 处理竖直方向
        if (dim.getHeight() < height) {
            // Vertical alignment 1 puts the center half a box height from the top, and 3 half a
            // box height from the bottom, less the vertical part of the left padding; other values
            // stay centered.
            if (style.getVerticalAlignment() == 1) {
                startY = dim.getHeight() / 2;
            } else if (style.getVerticalAlignment() == 3) {
                startY = height - dim.getHeight() / 2 - style.getPaddingLeft() * Math.sin(Math.toRadians(style.getRotation()));
            }
        }
        // Draws the text rotated by the negated style angle at the chosen point.
        GraphHelper.drawRotatedString(g2d, text, startX, startY, 0 - style.getRotation());
    }

    private static void drawRotationText(Graphics2D g2d, String text, Style style, Font styleFont, int width,
                                         int height, int horizontal, int resolution) {
        // As in composed drawing, a registered AutoChangeLineAndDrawProcess does all the drawing
        // instead.
        AutoChangeLineAndDrawProcess process = AutoChangeLineAndDrawManager.getProcess();
        if (process != null) {
            process.drawRotationText(g2d, text, new ObjectHolder(style), styleFont, width, height, horizontal, resolution);
            return;
        }
        FontMetrics fm = GraphHelper.getFontMetrics(styleFont);
        // Wraps at the cell width; an empty list (for example from empty text) or a non-positive
        // width draws nothing.
        List lineTextList = BaseUtils.getLineTextList(text, style, styleFont, height, width, resolution);
        if (width <= 0 || lineTextList.isEmpty()) {
            return;
        }
        int textHeight = fm.getAscent();
        int lineHeight = fm.getHeight();
        // The first baseline is the font ascent plus any vertical-alignment offset and spacing
        // from calculateTextY.
        int origY = calculateTextY(style, height, lineHeight, textHeight, lineTextList, resolution);
        int maxLineWidth = 0;
        // The widest line is measured so that rotated or vertical text can align all lines as one
        // block.
        for (int i = 0; i < lineTextList.size(); i++) {
            int lineWidth = fm.stringWidth((String) lineTextList.get(i));
            if (lineWidth > maxLineWidth) {
                maxLineWidth = lineWidth;
            }
        }
        for (int i = 0; i < lineTextList.size(); i++) {
            String line = (String) lineTextList.get(i);

            //当纵向文本单元格旋转时，使用该变量计算起始坐标
            int alignWidth = maxLineWidth;
            // Only plain horizontal, non-vertical text aligns each line by its own width.
            if (style.getRotation() == 0 && style.getVerticalText() == 0) {
                alignWidth = fm.stringWidth(line);
            }
            boolean translate = false;
            // translate marks a line wider than the cell minus padding; for alignment 6 it chooses
            // between wrapping-style and distributed drawing.
            if (alignWidth > width - style.getPaddingLeft() - style.getPaddingRight()) {
                translate = true;
            }
            int origX = (int) calculateTextX(style, width, alignWidth, horizontal, resolution);
            // A right padding of exactly 2 is ignored when computing the drawing width; any other
            // value is subtracted from the cell width.
            int realWidth = width - ((2 == style.getPaddingRight()) ? 0 : style.getPaddingRight());
            // Alignment 6 goes to drawString2 with the width when the text style is 0, or when it
            // is 1 and the line fits. With style 1 and an overflowing line, the text is trimmed to
            // the width and distributed. Every other case draws the line at the computed origin.
            if (isAutomaticLine(style, horizontal, translate)) {
                GraphHelper.drawString2(g2d, line, origX, origY, realWidth);
            } else if (isDistributeAlign(style, horizontal, translate)) {
                drawTextWihenDistributeAlign(g2d, line, fm, realWidth, origX, origY);
            } else {
                GraphHelper.drawString(g2d, line, origX, origY);
            }
            // Advances by the line height plus the line spacing converted from points.
            origY += lineHeight + PT.pt2pix(style.getLineSpacing(), resolution);
        }
    }

    public static int calculateTextY(Style style, int height, int lineHeight, int textHeight,
                                     List lineTextList, int resolution) {
        // Uses factor 1, so the spacing values are taken unscaled.
        return calculateTextY(style, height, lineHeight, textHeight, lineTextList, resolution, 1);
    }

    public static int calculateTextY(Style style, int height, int lineHeight, int textHeight,
                                     List lineTextList, int resolution, int factor) {
        // Starts at textHeight, the ascent passed by callers, so origY is a baseline. The block
        // height is lines times lineHeight, plus spacing before and after and one line spacing per
        // line. Alignment 0 centers and 3 aligns to the bottom, only when the cell is taller than
        // the block; other values add no offset. Example: height 100, 2 lines of 20, ascent 15, no
        // spacing and alignment 0 give 15 + (100-40)/2 = 45.
        int origY = textHeight;
        int realHeight = lineHeight * lineTextList.size();
        double spacingBefore = PT.pt2pix(style.getSpacingBefore() * factor, resolution);
        double spacingAfter = PT.pt2pix(style.getSpacingAfter() * factor, resolution);
        double lineSpacing = PT.pt2pix(style.getLineSpacing() * factor, resolution);
        // The fractional pixel sum is truncated when it is added to the integer height.
        realHeight = (int) (realHeight + (spacingBefore + spacingAfter + (lineSpacing * lineTextList.size())));
        if (style.getVerticalAlignment() != 1) {
            if (style.getVerticalAlignment() == 0) {
                if (height > realHeight) {
                    // Integer division drops a half pixel, so an odd leftover shifts the text up
                    // by that half.
                    origY += (height - realHeight) / 2;
                }
            } else if (style.getVerticalAlignment() == 3) {
                if (height > realHeight) {
                    origY += (height - realHeight);
                }
            }
        }

        return (int) (origY + (spacingBefore + (lineSpacing / 2)));
    }

    public static int calculateTextX(Style style, Font font, String text,
                                     int rectWidth, int lineTextWidth, int horizontal) {
        // Uses factor 1; font and text are not consulted by either overload.
        return calculateTextX(style, font, text, rectWidth, lineTextWidth, horizontal, 1);
    }

    public static int calculateTextX(Style style, Font font, String text,
                                     int rectWidth, int lineTextWidth, int horizontal, int factor) {
        // Padding is an integer scaled only by factor, with no resolution conversion. Alignment 0
        // centers in the space right of the left padding, 4 right-aligns against the right
        // padding, and other values keep the left padding. Width 200, text 80, paddings 4 give 4 +
        // (200-80-4)/2 = 62 for alignment 0 and 200-4-80 = 116 for 4.
        int origX = style.getPaddingLeft() * factor;
        if (horizontal == 0) {
            origX += (rectWidth - lineTextWidth - origX) / 2;
        } else if (horizontal == 4) {
            origX = rectWidth - style.getPaddingRight() * factor - lineTextWidth;
        }
        return origX;
    }

    public static double calculateTextX(Style style, int rectWidth, int lineTextWidth, int horizontal, int rt) {
        return calculateTextX(style, rectWidth, lineTextWidth, horizontal, rt, 1);
    }

    public static double calculateTextX(Style style, int rectWidth, int lineTextWidth, int horizontal, int rt, int factor) {
        // Unlike the integer overload, this one converts paddings from points to pixels at
        // resolution rt. For alignment 0 it centers between both paddings rather than only after
        // the left one.
        double paddingLeft = padding2PixExcludeRight(style.getPaddingLeft(), rt) * factor;
        double paddingRight = paddingRight2Pix(style.getPaddingRight(), rt) * factor;
        double origX = paddingLeft;
        if (horizontal == 0) {
            origX += (rectWidth - lineTextWidth - paddingLeft - paddingRight) / 2;
        } else if (horizontal == 4) {
            origX = rectWidth - paddingRight - lineTextWidth;
        }
        return origX;
    }

    //将pt padding转换为屏幕中的实际像素的padding
    public static double padding2PixExcludeRight(int paddingPix, int resolution) {
        // Delegates the conversion to PaddingConvertUtils.spacingPT2PX.
        return PaddingConvertUtils.spacingPT2PX(paddingPix, resolution);
    }

    public static double paddingRight2Pix(int paddingPix, int resolution) {
        // Right padding goes through PaddingConvertUtils.paddingRightPT2PX rather than the
        // conversion used for the left side.
        return PaddingConvertUtils.paddingRightPT2PX(paddingPix, resolution);
    }

    public static boolean isAutomaticLine(Style style, int horizontal, boolean translate) {
        // True only for alignment 6: with text style 0 always, and with text style 1 only when the
        // line is not flagged as overflowing.
        return ((horizontal == 6 && style.getTextStyle() == 0) ||
                (horizontal == 6 && style.getTextStyle() == 1 && !translate));
    }

    public static boolean isDistributeAlign(Style style, int horizontal, boolean translate) {
        // The complement of the style-1 case above: alignment 6, text style 1 and an overflowing
        // line, so the two checks never both hold.
        return (horizontal == 6 && style.getTextStyle() == 1 && translate);
    }

    public static void drawTextWihenDistributeAlign(Graphics2D g2d, String text, FontMetrics fm, int width, int origX, int origY) {
        // Uses a percentage of 1.
        drawTextWihenDistributeAlign(g2d, text, fm, width, origX, origY, 1);
    }

    public static void drawTextWihenDistributeAlign(Graphics2D g2d, String text, FontMetrics fm, int width, int origX, int origY, float percentage) {
        // Cuts the line to the prefix that fits the width. An empty prefix draws nothing;
        // otherwise the prefix is spread across the width with the given percentage.
        String actualText = getSingleLineText(text, fm, width);
        if (StringUtils.isNotEmpty(actualText)) {
            GraphDrawHelper.drawString4DistributeAlign(g2d, actualText, origX, origY, width, percentage);
        }
    }

    private static String getSingleLineText(String line, FontMetrics fm, int width) {
        StringBuffer sb = new StringBuffer();
        // Grows the prefix one character at a time and remeasures; the first character that
        // overflows is dropped along with everything after it, so width 0 gives an empty result.
        // Cost is quadratic in line length, because each step measures the whole prefix.
        for (int i = 0; i < line.length(); i++) {
            sb.append(line.charAt(i));
            if (fm.stringWidth(new String(sb)) > width) {
                // The characters before i are those that fit.
                return sb.substring(0, i);
            }
        }
        return sb.toString();
    }

    /**
     * 返回处理\n后的字面。
     *
     * @param s 需要处理的字符串。
     * @return 处理\n后字符串
     */
    public static String textToString(String s) {
        // Null input gives the empty string.
        if (s == null) {
            return "";
        }
        int length = s.length();
        StringBuffer dest = new StringBuffer(length);

        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            // Turns a backslash followed by n into a newline, and a doubled backslash into one
            // backslash. A backslash before any other character, or at the very end, is kept as
            // is.
            if (c == '\\' && i + 1 < length) {
                char nextChar = s.charAt(i + 1);
                if (nextChar == 'n') {
                    c = '\n';
                    i++;
                } else if (nextChar == '\\') {
                    // Skipping the second backslash leaves c as the first one, so exactly one
                    // backslash is appended.
                    i++;
                }
            }
            dest.append(c);
        }
        return dest.toString();
    }

    /**
     * 获取值的行集合
     *
     * @param text       文本
     * @param e          格式
     * @param styleFont  字体
     * @param width      宽度
     * @param resolution 分辨率
     * @return 行集合
     */
    public static List getLineTextList(String text, Style e, Font styleFont, double width, int resolution) {
        List lineTextList = new ArrayList();
        // Null or empty text gives an empty list, which drawing callers treat as nothing to draw.
        if (text == null || text.length() <= 0) {
            return lineTextList;
        }
        Style style = e == null ? Style.DEFAULT_STYLE : e;
        // Rotated text is never wrapped: the whole string becomes one line.
        if (style.getRotation() != 0) {
            lineTextList.add(text);
            return lineTextList;
        }
        // Text style 0 wraps by width, after converting the pixel width to an FU unit at the
        // resolution. Any other text style only breaks at literal backslash-n markers.
        if (style.getTextStyle() != 0) {
            return lineTextListNotChangeLine(lineTextList, text);
        } else {
            return lineTextListAutoChangeLine(lineTextList, text, styleFont, style,
                    FU.valueOfPix((int) width, resolution), resolution);
        }
    }

    /**
     * 行集合不换行
     *
     * @param lineTextList 行集合
     * @param text         文本
     * @return 行集合
     */
    private static List lineTextListNotChangeLine(List lineTextList, String text) {
        StringBuffer temp = new StringBuffer();
        // Splits only on backslash followed by n; real newline characters stay inside a line, and
        // a doubled backslash stays doubled. Consecutive markers give empty lines, but a trailing
        // marker adds no empty final line, because only a non-empty remainder is added.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                if ((i + 1 < text.length()) && (text.charAt(i + 1) == 'n')) {
                    i++;
                    lineTextList.add(temp.toString());
                    temp.delete(0, temp.length());
                } else {
                    // 若\后边不是n,则保留\
                    temp.append(c);
                }
            } else {
                temp.append(c);
            }
        }
        if (temp.length() > 0) {
            lineTextList.add(temp.toString());
            temp.delete(0, temp.length());
        }
        return lineTextList;
    }

    /**
     * 行集合自动换行
     *
     * @param lineTextList 行集合
     * @param text         文本
     * @param styleFont    字体
     * @param style        格式
     * @param width        宽度
     * @param resolution   分辨率
     * @return 行集合
     */
    private static List lineTextListAutoChangeLine(List lineTextList, String text, Font styleFont, Style style,
                                                   UNIT width, int resolution) {
        // A registered AutoChangeLineAndDrawProcess returns its own line list, and the wrapping
        // below is skipped.
        AutoChangeLineAndDrawProcess process = AutoChangeLineAndDrawManager.getProcess();
        if (process != null) {
            return process.autoChangeLine(text, new ObjectHolder(style), width);
        }
        // A null font falls back to the style's own FRFont.
        Font font = styleFont == null ? style.getFRFont() : styleFont;
        FontMetrics fm = GraphHelper.getFontMetrics(font);
        // 可用宽度需减去左右padding和左边框宽度
        double calibrationWidth = width.toPixD(resolution)
                - PaddingConvertUtils.paddingLeftPT2PX(style.getPaddingLeft(), resolution)
                - PaddingConvertUtils.paddingRightPT2PX(style.getPaddingRight(), resolution)
                - style.getBorderLeftWidth();

        /**int[] widths：
         * 0位，wordWidth：下一次循环要追加到lineStringBuffer中的临时变量wordStringBuffer的宽度;
         * 1位，lineWidth：lineStringBuffer的长度
         */
        StringBuffer wordStringBuffer = new StringBuffer();
        // The two buffers hold the current line and the word still being built, and widths[0] and
        // widths[1] hold their pixel widths. The helper methods update these in place, which is
        // why the widths live in an array and the local ints only seed it.
        int lineWidth = 0;
        StringBuffer lineStringBuffer = new StringBuffer();
        int wordWidth = 0;
        final int[] widths = {wordWidth, lineWidth};
        // 循环单词添加到行的缓存
        lineTextListDealWithText(text, lineTextList, calibrationWidth, widths, wordStringBuffer,
                lineStringBuffer, font, fm);

        // Flushes what is left after the scan. If the pending word would overflow a non-empty
        // line, the line and the word become separate entries; otherwise they are joined. Both
        // branches add an entry, so non-empty text never yields an empty list here.
        if (widths[1] + widths[0] > calibrationWidth && lineStringBuffer.length() > 0) {
            lineTextList.add(lineStringBuffer.toString());
            lineTextList.add(wordStringBuffer.toString());
        } else {
            lineStringBuffer.append(wordStringBuffer);
            lineTextList.add(lineStringBuffer.toString());
        }
        return lineTextList;
    }

    private static void lineTextListDealWithText(String text, List lineTextList,
                                                 double calibrationWidth, int[] widths,
                                                 StringBuffer wordStringBuffer, StringBuffer lineBuffer,
                                                 Font font, FontMetrics fm) {
        // Walks the text once: a letter or digit after another joins the current word, and a
        // newline, or a carriage return followed by something other than a newline, ends the line.
        // Backslash-n ends the line and skips the n. Any other character closes the pending word
        // into the line and starts a new one-character word, including a carriage return right
        // before a newline.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (i != 0 && isNumOrLetter(c) && isNumOrLetter(text.charAt(i - 1))) {
                dealWithTextNumOrLetter(text, i, lineTextList, calibrationWidth,
                        widths, wordStringBuffer, lineBuffer, fm);
            } else if (c == '\n' ||
                    (c == '\r' && (i + 1 < text.length()) && text.charAt(i + 1) != '\n')) {
                dealWithTextChangeLineSymbol(text, i, lineTextList, calibrationWidth,
                        widths, wordStringBuffer, lineBuffer, fm);
            } else if (c == '\\' && (i + 1 < text.length()) && (text.charAt(i + 1) == 'n')) {
                // 若\后边是n，则和前面组成一个换行符。
                dealWidthTextManualChangeLine(text, i, lineTextList, calibrationWidth,
                        widths, wordStringBuffer, lineBuffer, fm);
                i++;
            } else {
                // 两个斜杠显示一个
                int count = 0;
                // A doubled backslash consumes both characters, and the word gets one backslash;
                // count records the skipped character for the punctuation back-off below.
                if (c == '\\' && (i + 1 < text.length()) &&
                        (text.charAt(i + 1) == '\\')) {
                    i++;
                    count++;
                }
                // If adding the pending word would overflow a non-empty line, the line is emitted
                // before the word is appended.
                if (widths[1] + widths[0] > calibrationWidth && lineBuffer.length() > 0) {
                    // When the character before the current one is punctuation, characters are
                    // removed from the end of the line up to and including the last
                    // non-punctuation one. dealWithPunctuationAtLinehead then re-reads those
                    // characters from the source text into the new line, so the punctuation does
                    // not start that line alone.
                    if (isPunctuationAtLineHead(i, text)) {
                        for (int j = lineBuffer.length(); j > 0; j--) {
                            char tempChar = lineBuffer.charAt(j - 1);
                            lineBuffer.deleteCharAt(j - 1);
                            if (!isPunctuation(tempChar)) {
                                break;
                            }
                        }
                    }
                    lineTextList.add(lineBuffer.toString());
                    lineBuffer.delete(0, lineBuffer.length());
                    // The new line's width starts at the width of the characters carried over, or
                    // 0 when there are none.
                    widths[1] = (isPunctuationAtLineHead(i, text)) ? dealWithPunctuationAtLinehead(i, fm, text, lineBuffer,
                            wordStringBuffer.length(), count) : 0;

                }
                // The pending word is appended to the line, its width added, and the buffer reset
                // before c starts the next word.
                lineBuffer.append(wordStringBuffer);
                widths[1] += widths[0];
                wordStringBuffer.delete(0, wordStringBuffer.length());
                widths[0] = 0;
                wordStringBuffer.append(c);
                //有些字体无法显示特殊字符, 如所以字体无法显示"\uF020"(占位空格), 此时要用"宋体"计算其宽度
                if (font.canDisplay(c)) {
                    widths[0] = fm.charWidth(c);
                } else {
                    FRFont songFont = FRFont.getInstance(InterProviderFactory.getProvider().getLocText("Fine-Core_Base_Song_TypeFace"), font.getStyle(), font.getSize());
                    FontMetrics songFontMetric = GraphDrawHelper.getFontMetrics(songFont);
                    widths[0] = songFontMetric.charWidth(c);
                }
            }
        }
    }

    private static boolean isPunctuationAtLineHead(int i, String text) {
        // Requires i > 1, so punctuation at index 0 never triggers the back-off.
        return i > 1 && isPunctuation(text.charAt(i - 1));
    }

    private static int dealWithPunctuationAtLinehead(int i, FontMetrics fm, String text, StringBuffer lineBuffer, int wordStringBufferLength, int skippedCount) {
        // base is the distance back from i where the carried-over run ends: one for the current
        // character, plus the pending word length, plus any skipped backslash. With i 10, word
        // length 1 and count 0, the walk starts at index 8. It prepends characters backwards until
        // and including the first non-punctuation one, and returns their summed width.
        int base = 1 + wordStringBufferLength + skippedCount;
        if (i < base) {
            return 0;
        }
        int lineWidth = 0;
        for (int j = i - base; j >= 0; j--) {
            lineWidth += fm.charWidth(text.charAt(j));
            lineBuffer.insert(0, text.charAt(j));
            if (!isPunctuation(text.charAt(j))) {
                break;
            }
        }
        return lineWidth;
    }


    private static void dealWithTextNumOrLetter(String text, int i, List lineTextList, double calibrationWidth,
                                                int[] widths, StringBuffer wordStringBuffer,
                                                StringBuffer lineStringBuffer, FontMetrics fm) {
        // A run of letters and digits stays one word and is broken only when the word alone would
        // exceed the available width. In that case the current line is emitted first if it has
        // width, then the word so far becomes its own line, and the character starts a new word.
        if (widths[0] + fm.charWidth(text.charAt(i)) > calibrationWidth) {
            if (widths[1] > 0) {
                lineTextList.add(lineStringBuffer.toString());
                lineStringBuffer.delete(0, lineStringBuffer.length());
                widths[1] = 0;
            }
            lineTextList.add(wordStringBuffer.toString());
            wordStringBuffer.delete(0, wordStringBuffer.length());
            widths[0] = 0;
        }
        wordStringBuffer.append(text.charAt(i));
        widths[0] += fm.charWidth(text.charAt(i));
    }

    private static void dealWithTextChangeLineSymbol(String text, int i, List lineTextList, double calibrationWidth,
                                                     int[] widths, StringBuffer wordStringBuffer,
                                                     StringBuffer lineStringBuffer, FontMetrics fm) {
        // The newline character stays at the end of the emitted entry. As in the final flush, an
        // overflowing word goes on its own line; both buffers and widths are then reset for the
        // next line.
        wordStringBuffer.append('\n');
        if (widths[1] + widths[0] > calibrationWidth && lineStringBuffer.length() > 0) {
            lineTextList.add(lineStringBuffer.toString());
            lineTextList.add(wordStringBuffer.toString());
        } else {
            lineStringBuffer.append(wordStringBuffer);
            lineTextList.add(lineStringBuffer.toString());
        }
        lineStringBuffer.delete(0, lineStringBuffer.length());
        widths[1] = 0;
        wordStringBuffer.delete(0, wordStringBuffer.length());
        widths[0] = 0;
    }

    private static void dealWidthTextManualChangeLine(String text, int i, List lineTextList, double calibrationWidth,
                                                      int[] widths, StringBuffer wordStringBuffer,
                                                      StringBuffer lineStringBuffer, FontMetrics fm) {
        ++i;
        // Behaves like a real newline: a newline character ends the emitted entry and the buffers
        // and widths reset; the caller advances past the n itself.
        wordStringBuffer.append('\n');
        if (widths[1] + widths[0] > calibrationWidth && lineStringBuffer.length() > 0) {
            lineTextList.add(lineStringBuffer.toString());
            lineTextList.add(wordStringBuffer.toString());
        } else {
            lineStringBuffer.append(wordStringBuffer);
            lineTextList.add(lineStringBuffer.toString());
        }
        lineStringBuffer.delete(0, lineStringBuffer.length());
        widths[1] = 0;
        wordStringBuffer.delete(0, wordStringBuffer.length());
        widths[0] = 0;
    }

    public static boolean isNum(char c) {
        return StableUtils.isNum(c);
    }

    public static boolean isNumOrLetter(char c) {
        // The letter test comes from GeneralUtils.isLetter and the digit test from
        // StableUtils.isNum; the wrapper uses this to keep letter and digit runs unbroken.
        return GeneralUtils.isLetter(c) || StableUtils.isNum(c);
    }

    // 标点符号判断
    public static boolean isPunctuation(char c) {
        // Uses the Unicode general category: other, open, close, dash and connector punctuation
        // count, while initial and final quote punctuation and all symbols do not. So '.', '(',
        // '-' and '_' count, but '+' does not.
        int category = Character.getType(c);
        return (category == Character.OTHER_PUNCTUATION
                || category == Character.START_PUNCTUATION
                || category == Character.END_PUNCTUATION
                || category == Character.DASH_PUNCTUATION
                || category == Character.CONNECTOR_PUNCTUATION);
    }

    /**
     * 获取值的行集合
     *
     * @param text      文本
     * @param e         格式
     * @param styleFont 字体
     * @param height    高度
     * @param width     宽度
     * @return 行集合
     */
    public static List getLineTextList(String text, Style e, Font styleFont, double height, double width) {
        // Passes 72 as the resolution.
        return getLineTextList(text, e, styleFont, height, width, 72);
    }

    /**
     * 获取值的行集合
     *
     * @param text       文本
     * @param e          格式
     * @param styleFont  字体
     * @param height     高度
     * @param width      宽度
     * @param resolution 分辨率
     * @return 行集合
     */
    public static List getLineTextList(String text, Style e, Font styleFont, double height, double width, int resolution) {
        // Vertical text (getVerticalText 1) is split by a VerticalTextProcessor from the plugin
        // registry, with DefaultVerticalTextProcessor as the fallback class. A fresh default
        // processor is used when no registry exists. The returned array becomes a fixed-size list,
        // so callers cannot add to it, and height is used only on this path.
        if (e != null && e.getVerticalText() == 1) {
            ExtraClassManagerProvider extraClassManager = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
            if (extraClassManager != null) {
                return Arrays.asList(((VerticalTextProcessor) extraClassManager.getSingle("VerticalText",
                        DefaultVerticalTextProcessor.class)).process(text, e, styleFont, height, width, resolution));
            } else {
                return Arrays.asList(new DefaultVerticalTextProcessor().process(text, e, styleFont, height, width,
                        resolution));
            }
        }
        return getLineTextList(text, e, styleFont, width, resolution);
    }

    /**
     * 返回边框的宽度
     *
     * @param style 边框的style
     * @return width
     */
    public static int getBorderWidth(int style) {
        // Maps a border style code to a pixel width: 0 gives 0, 5 gives 3, and 1, 3, 4, 7, 14 and
        // 17 give 1. Every other code, including 2 and negatives, gives 2.
        switch (style) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 3:
                return 1;
            case 4:
                return 1;
            case 5:
                return 3;
            case 7:
                return 1;
            case 14:
                return 1;
            case 17:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * 边框style到字符串的转化
     *
     * @param style 边框的style
     * @return 字符串的转化
     */
    public static String border2Style(int style) {
        // Maps a border style code to a CSS border-style keyword; any code not listed, including
        // negatives, yields dashed.
        switch (style) {
            case 0:
                return "none";
            case 1:
                return "solid";
            case 2:
                return "solid";
            case 5:
                return "solid";
            case 6:
                return "double";
            case 7:
                return "double";
            case 9:
                return "double";
            case 11:
                return "dotted";
            case 17:
                return "solid";
            default:
                return "dashed";
        }
    }

    public static Object cloneObject(Object obj) throws CloneNotSupportedException {
        return StableUtils.cloneObject(obj);
    }

    public static JSONObject map2JSON(Map para) throws JSONException {
        JSONObject retValue = new JSONObject();

        // Entries are copied to an array first, and each key is cast to String, so a non-String
        // key throws ClassCastException. FArray values become a JSONArray in element order; other
        // values are put unchanged.
        Map.Entry[] entries = (Map.Entry[]) para.entrySet().toArray(new Map.Entry[0]);
        for (int i = 0; i < entries.length; i++) {
            Map.Entry entry = entries[i];
            Object value = entry.getValue();
            if (value instanceof FArray) {
                JSONArray arry = new JSONArray();
                FArray farry = (FArray) value;
                for (int j = 0; j < farry.length(); j++) {
                    arry.put(farry.elementAt(j));
                }
                value = arry;
            }
            retValue.put((String) entry.getKey(), value);
        }

        return retValue;
    }

    public static String jsonEncode(Object obj) throws JSONException {
        return EmbedJson.encode(obj);
    }

    /**
     * json 解码
     *
     * @param jsonStr json字符串
     * @return json对象
     * @throws JSONException json转化过程中可能抛出异常
     */
    public static Object jsonDecode(String jsonStr) throws JSONException {
        return JSONUtils.jsonDecode(jsonStr);
    }

    /**
     * 判断图片是否相等
     *
     * @param image 图片
     * @param img   图片
     * @return 是否相等
     */
    @Deprecated
    public static boolean imageEquals(Image image, Image img) {
        // The same reference, including both null, is equal, while one null is not. Otherwise both
        // images are encoded with GeneralXMLTools and equal only when the encoded bytes match
        // exactly.
        if (image == img) {
            return true;
        }
        if (image == null || img == null) {
            return false;
        }
        byte[] thisImageBytes = GeneralXMLTools.imageEncode(image);
        byte[] imgImageBytes = GeneralXMLTools.imageEncode(img);
        if (thisImageBytes.length != imgImageBytes.length) {
            return false;
        }
        for (int i = 0; i < thisImageBytes.length; i++) {
            if (thisImageBytes[i] != imgImageBytes[i]) {
                return false;
            }
        }
        return true;
    }

    public static DataModel getDataModelFromTableDataName(Calculator c, String tdn) {
        DataModel data = null;
        // A shared live data model for the name is preferred. Only when there is none is the
        // TableData looked up and a new model created with the calculator; when no TableData is
        // found the result is null.
        data = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(c, tdn);
        if (data == null) {
            TableData td = TableDataAssist.getTableData(c, tdn);
            data = td == null ? null : td.createDataModel(c);
        }
        return data;
    }

    /**
     * 将以list<List<Object>>存储二维数据转化成Object[][]的形式返回
     *
     * @param listResult: list中存放一组list2d, 支持list长度不完全相等
     * @return:Object[][]类型的2维数据
     */
    public static Object[][] list2Array2D(List listResult) {
        // Rows may differ in length, and the widest row sets the column count, so [[a, b], [c]]
        // becomes {{a, b}, {c, null}}. An empty outer list gives a 0 by 0 array.
        int rowNum = listResult.size();
        int colNum = 0;

        // 先遍历一次, 找出最大的那组数据
        for (int i = 0; i < rowNum; i++) {
            List arrayList = (List) listResult.get(i);
            if (arrayList.size() > colNum) {
                colNum = arrayList.size();
            }
        }

        Object[][] returnObjects = new Object[rowNum][colNum];

        for (int i = 0; i < rowNum; i++) {
            List arrayList = (List) listResult.get(i);
            // 长度不完全相等的情况下, 后面的补null. 类似excel的表格式
            for (int j = 0; j < colNum; j++) {
                if (j < arrayList.size()) {
                    returnObjects[i][j] = arrayList.get(j);
                } else {
                    returnObjects[i][j] = null;
                }
            }
        }
        return returnObjects;
    }

    // check LicenseExist
    public static boolean checkLicExist() {
        // Returns true without reading any file when isLicUseLock is true or the license is not
        // file based. Otherwise a non-empty file, read from resources under the configured license
        // name, counts as present, and any failure while reading counts as absent.
        ServerPreferenceConfig configManager = ServerPreferenceConfig.getInstance();
        if (configManager.isLicUseLock()) {
            return true;
        }
        if (!LicenseConfigManager.getInstance().isUseFile()) {
            return true;
        }
        try {
            String licenseFileName = FRContext.getCommonOperator().getLicenseName();

            byte[] fr_licdata = WorkContext.getWorkResource().readFully(StableUtils.pathJoin(new String[]{"resources", licenseFileName}));

            return (fr_licdata != null && fr_licdata.length != 0);
        } catch (Exception exp) {
            // if read license file exception, then return false;
            return false;
        }
    }

    //判断从前台传过来的cell是不是EChart
    public static boolean isChartCell(JSONObject cellJSON) {
        // Only a cell whose value object has type simplechart counts; a null cell, a missing or
        // non-object value, or any other type gives false.
        if (cellJSON == null) {
            return false;
        }
        JSONObject value = cellJSON.optJSONObject("value");
        if (value == null) {
            return false;
        } else {
            return ComparatorUtils.equals("simplechart", value.optString("type"));
        }
    }

    /**
     * 判断图片是否相等
     *
     * @param image 图片
     * @param img   图片
     * @return 是否相等
     */
    public static boolean imageEquals(ImageProvider image, ImageProvider img) {
        // Same rules as the Image overload, but compares the bytes each ImageProvider returns
        // directly, without encoding.
        if (image == img) {
            return true;
        }
        if (image == null || img == null) {
            return false;
        }
        byte[] thisImageBytes = image.getBytes();
        byte[] imgImageBytes = img.getBytes();
        if (thisImageBytes.length != imgImageBytes.length) {
            return false;
        }
        for (int i = 0; i < thisImageBytes.length; i++) {
            if (thisImageBytes[i] != imgImageBytes[i]) {
                return false;
            }
        }
        return true;
    }
}
