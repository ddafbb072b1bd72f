package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;

import java.io.Serializable;
import java.text.Format;

/**
 * The style of a cell: its font, alignments, format, text layout (rotation, vertical text, line
 * breaking), paddings, spacings and left border. A value object: the derive methods answer a
 * changed copy and leave this one as it is.
 * <p>
 * Horizontal alignment: -1 not set (numbers go right, other text left), 0 centre, 2 left,
 * 4 right, 6 distributed. Vertical alignment: 0 centre, 1 top, 3 bottom. Text style: 0 breaks
 * lines to the width, others break only at an escaped "\n". Paddings and spacings are in points;
 * the left border is a line style code (see {@link BaseUtils#getBorderWidth(int)}).
 */
public class Style implements Cloneable, Serializable {

    public static final int TEXTSTYLE_WRAPTEXT = 0;
    public static final int VERTICALTEXT = 1;
    public static final int DEFAULT_PADDING = 2;

    public static final Style DEFAULT_STYLE = new Style();

    private FRFont frFont = FRFont.getInstance();
    private int horizontalAlignment = -1;
    private int verticalAlignment = 0;
    private Format format;
    private int rotation = 0;
    private int verticalText = 0;
    private int textStyle = TEXTSTYLE_WRAPTEXT;
    private int paddingLeft = DEFAULT_PADDING;
    private int paddingRight = DEFAULT_PADDING;
    private int lineSpacing = 0;
    private int spacingBefore = 0;
    private int spacingAfter = 0;
    private int borderLeft = 0;

    private Style() {
    }

    /**
     * The default style.
     */
    public static Style getInstance() {
        return DEFAULT_STYLE;
    }

    public static Style getInstance(FRFont frFont) {
        return DEFAULT_STYLE.deriveFRFont(frFont);
    }

    public FRFont getFRFont() {
        return frFont;
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public Format getFormat() {
        return format;
    }

    public int getRotation() {
        return rotation;
    }

    public int getVerticalText() {
        return verticalText;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public int getSpacingBefore() {
        return spacingBefore;
    }

    public int getSpacingAfter() {
        return spacingAfter;
    }

    public int getBorderLeft() {
        return borderLeft;
    }

    /**
     * The width in pixels of the left border line.
     */
    public int getBorderLeftWidth() {
        return BaseUtils.getBorderWidth(borderLeft);
    }

    public Style deriveFRFont(FRFont frFont) {
        Style style = copy();
        style.frFont = frFont;
        return style;
    }

    public Style deriveHorizontalAlignment(int horizontalAlignment) {
        Style style = copy();
        style.horizontalAlignment = horizontalAlignment;
        return style;
    }

    public Style deriveVerticalAlignment(int verticalAlignment) {
        Style style = copy();
        style.verticalAlignment = verticalAlignment;
        return style;
    }

    public Style deriveFormat(Format format) {
        Style style = copy();
        style.format = format;
        return style;
    }

    public Style deriveRotation(int rotation) {
        Style style = copy();
        style.rotation = rotation;
        return style;
    }

    public Style deriveVerticalText(int verticalText) {
        Style style = copy();
        style.verticalText = verticalText;
        return style;
    }

    public Style deriveTextStyle(int textStyle) {
        Style style = copy();
        style.textStyle = textStyle;
        return style;
    }

    public Style derivePaddingLeft(int paddingLeft) {
        Style style = copy();
        style.paddingLeft = paddingLeft;
        return style;
    }

    public Style derivePaddingRight(int paddingRight) {
        Style style = copy();
        style.paddingRight = paddingRight;
        return style;
    }

    public Style deriveLineSpacing(int lineSpacing) {
        Style style = copy();
        style.lineSpacing = lineSpacing;
        return style;
    }

    public Style deriveSpacingBefore(int spacingBefore) {
        Style style = copy();
        style.spacingBefore = spacingBefore;
        return style;
    }

    public Style deriveSpacingAfter(int spacingAfter) {
        Style style = copy();
        style.spacingAfter = spacingAfter;
        return style;
    }

    public Style deriveBorderLeft(int borderLeft) {
        Style style = copy();
        style.borderLeft = borderLeft;
        return style;
    }

    private Style copy() {
        try {
            return (Style) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Style style = (Style) super.clone();
        if (format != null) {
            style.format = (Format) format.clone();
        }
        return style;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Style)) {
            return false;
        }
        Style s = (Style) obj;
        return ComparatorUtils.equals(frFont, s.frFont)
                && horizontalAlignment == s.horizontalAlignment
                && verticalAlignment == s.verticalAlignment
                && ComparatorUtils.equals(format, s.format)
                && rotation == s.rotation
                && verticalText == s.verticalText
                && textStyle == s.textStyle
                && paddingLeft == s.paddingLeft
                && paddingRight == s.paddingRight
                && lineSpacing == s.lineSpacing
                && spacingBefore == s.spacingBefore
                && spacingAfter == s.spacingAfter
                && borderLeft == s.borderLeft;
    }

    @Override
    public int hashCode() {
        return ((frFont == null ? 0 : frFont.hashCode()) * 31 + horizontalAlignment) * 31 + rotation;
    }
}
