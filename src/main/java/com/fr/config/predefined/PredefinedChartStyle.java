/*
 * Collects the fonts, line colors, background and automatic label-font flag of a predefined chart
 * style, and stores them as XML. writeXML wraps each font in its own named element, writes the
 * optional background inside chartBackground, and puts the three colors and the flag as attributes
 * of a single Attr element. readXML dispatches on the same tag names and reads each wrapper's
 * single child through a nested reader object. clone copies every field and deep-copies the fonts
 * and the background.
 */
package com.fr.config.predefined;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

public class PredefinedChartStyle implements XMLable {
    public static final String XML_TAG = "PredefinedChartStyle";

    /**
     * writeXML and clone call methods on every font field without null checks, so the font fields
     * need to stay non-null. Each one starts from FRFont.getInstance.
     */
    private FRFont titleFont = FRFont.getInstance();
    private FRFont legendFont = FRFont.getInstance();
    private FRFont dataSheetFont = FRFont.getInstance();
    /**
     * The three color fields start as white, but readXML sets each one to null when the Attr
     * element lacks its attribute.
     */
    private Color dataSheetBorderColor = Color.WHITE;
    private FRFont axisTitleFont = FRFont.getInstance();
    private FRFont axisLabelFont = FRFont.getInstance();
    private Color axisLineColor = Color.WHITE;
    private Color gridMainLineColor = Color.WHITE;
    /**
     * Null by default. The chartBackground element is written only when this is non-null.
     */
    private Background chartBackground;
    private FRFont labelFont = FRFont.getInstance();
    /**
     * Defaults to true, and a missing autoLabelFont attribute also reads as true.
     */
    private boolean autoLabelFont = true;

    public FRFont getTitleFont() {
        return titleFont;
    }

    public void setTitleFont(FRFont titleFont) {
        this.titleFont = titleFont;
    }

    public FRFont getLegendFont() {
        return legendFont;
    }

    public void setLegendFont(FRFont legendFont) {
        this.legendFont = legendFont;
    }

    public FRFont getDataSheetFont() {
        return dataSheetFont;
    }

    public void setDataSheetFont(FRFont dataSheetFont) {
        this.dataSheetFont = dataSheetFont;
    }

    public Color getDataSheetBorderColor() {
        return dataSheetBorderColor;
    }

    public void setDataSheetBorderColor(Color dataSheetBorderColor) {
        this.dataSheetBorderColor = dataSheetBorderColor;
    }

    public FRFont getAxisTitleFont() {
        return axisTitleFont;
    }

    public void setAxisTitleFont(FRFont axisTitleFont) {
        this.axisTitleFont = axisTitleFont;
    }

    public FRFont getAxisLabelFont() {
        return axisLabelFont;
    }

    public void setAxisLabelFont(FRFont axisLabelFont) {
        this.axisLabelFont = axisLabelFont;
    }

    public Color getAxisLineColor() {
        return axisLineColor;
    }

    public void setAxisLineColor(Color axisLineColor) {
        this.axisLineColor = axisLineColor;
    }

    public Color getGridMainLineColor() {
        return gridMainLineColor;
    }

    public void setGridMainLineColor(Color gridMainLineColor) {
        this.gridMainLineColor = gridMainLineColor;
    }

    public Background getChartBackground() {
        return chartBackground;
    }

    public void setChartBackground(Background chartBackground) {
        this.chartBackground = chartBackground;
    }

    public FRFont getLabelFont() {
        return labelFont;
    }

    public void setLabelFont(FRFont labelFont) {
        this.labelFont = labelFont;
    }

    public boolean isAutoLabelFont() {
        return autoLabelFont;
    }

    public void setAutoLabelFont(boolean autoLabelFont) {
        this.autoLabelFont = autoLabelFont;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Only child nodes are handled, and the tag names here mirror the ones writeXML writes.
        // Renaming a tag in one method needs the same change in the other, or that field silently
        // keeps its default on read. Because dispatch is by tag name, the order of the elements
        // does not matter.
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            // Each font wrapper holds one FRFont child. The nested reader ignores any other child
            // tag, which leaves the field's current font in place.
            if ("titleFont".equals(tag)) {
                reader.readXMLObject(new XMLObject() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && "FRFont".equals(reader.getTagName())) {
                            titleFont = BaseXMLUtils.readFRFont(reader);
                        }
                    }
                });
            } else if ("legendFont".equals(tag)) {
                reader.readXMLObject(new XMLObject() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && "FRFont".equals(reader.getTagName())) {
                            legendFont = BaseXMLUtils.readFRFont(reader);
                        }
                    }
                });
            } else if ("dataSheetFont".equals(tag)) {
                reader.readXMLObject(new XMLObject() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && "FRFont".equals(reader.getTagName())) {
                            dataSheetFont = BaseXMLUtils.readFRFont(reader);
                        }
                    }
                });
            } else if ("axisTitleFont".equals(tag)) {
                reader.readXMLObject(new XMLObject() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && "FRFont".equals(reader.getTagName())) {
                            axisTitleFont = BaseXMLUtils.readFRFont(reader);
                        }
                    }
                });
            } else if ("axisLabelFont".equals(tag)) {
                reader.readXMLObject(new XMLObject() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && "FRFont".equals(reader.getTagName())) {
                            axisLabelFont = BaseXMLUtils.readFRFont(reader);
                        }
                    }
                });
            } else if ("labelFont".equals(tag)) {
                reader.readXMLObject(new XMLObject() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && "FRFont".equals(reader.getTagName())) {
                            labelFont = BaseXMLUtils.readFRFont(reader);
                        }
                    }
                });
            } else if ("chartBackground".equals(tag)) {
                // The background is picked out the same way, from the Background child inside the
                // chartBackground wrapper.
                reader.readXMLObject(new XMLObject() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && "Background".equals(reader.getTagName())) {
                            chartBackground = BaseXMLUtils.readBackground(reader);
                        }
                    }
                });
            } else if ("Attr".equals(tag)) {
                // Absent attributes yield null rather than white, so a color written as null reads
                // back as null. If the whole Attr element is absent, all three colors keep their
                // white defaults.
                this.setDataSheetBorderColor(reader.getAttrAsColor("dataSheetBorderColor", null));
                this.setAxisLineColor(reader.getAttrAsColor("axisLineColor", null));
                this.setGridMainLineColor(reader.getAttrAsColor("gridMainLineColor", null));
                // When the Attr element is present but the autoLabelFont attribute is not, the
                // flag is set to true rather than kept at its current value.
                this.setAutoLabelFont(reader.getAttrAsBoolean("autoLabelFont", true));
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // The literal matches XML_TAG, the element name under which this style is written.
        writer.startTAG("PredefinedChartStyle");

        writer.startTAG("titleFont");
        // Every font is written unconditionally, each in its own wrapper, so all six wrappers
        // always appear in the output.
        BaseXMLUtils.writeFRFont(writer, this.getTitleFont());
        writer.end();

        writer.startTAG("legendFont");
        BaseXMLUtils.writeFRFont(writer, this.getLegendFont());
        writer.end();

        writer.startTAG("dataSheetFont");
        BaseXMLUtils.writeFRFont(writer, this.getDataSheetFont());
        writer.end();

        writer.startTAG("axisTitleFont");
        BaseXMLUtils.writeFRFont(writer, this.getAxisTitleFont());
        writer.end();

        writer.startTAG("axisLabelFont");
        BaseXMLUtils.writeFRFont(writer, this.getAxisLabelFont());
        writer.end();

        writer.startTAG("labelFont");
        BaseXMLUtils.writeFRFont(writer, this.getLabelFont());
        writer.end();

        if (this.getChartBackground() != null) {
            writer.startTAG("chartBackground");
            BaseXMLUtils.writeBackground(writer, this.getChartBackground());
            writer.end();
        }

        // Attr is always written, even when all three colors are null, because autoLabelFont is
        // always added as an attribute.
        writer.startTAG("Attr");
        if (this.getDataSheetBorderColor() != null) {
            // getRGB packs alpha, red, green and blue into one int. For example, Color.WHITE is
            // 0xFFFFFFFF, which is written as -1.
            writer.attr("dataSheetBorderColor", this.getDataSheetBorderColor().getRGB());
        }
        if (this.getAxisLineColor() != null) {
            writer.attr("axisLineColor", this.getAxisLineColor().getRGB());
        }
        if (this.getGridMainLineColor() != null) {
            writer.attr("gridMainLineColor", this.getGridMainLineColor().getRGB());
        }
        writer.attr("autoLabelFont", this.isAutoLabelFont());
        writer.end();

        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        PredefinedChartStyle style = (PredefinedChartStyle) super.clone();

        // Fonts are cloned so that changes to the copy's fonts do not affect this style.
        style.titleFont = (FRFont) this.titleFont.clone();
        style.legendFont = (FRFont) this.legendFont.clone();
        style.dataSheetFont = (FRFont) this.dataSheetFont.clone();
        // java.awt.Color is immutable, so the two copies can safely share the same color objects.
        style.dataSheetBorderColor = this.dataSheetBorderColor;
        style.axisTitleFont = (FRFont) this.axisTitleFont.clone();
        style.axisLabelFont = (FRFont) this.axisLabelFont.clone();
        style.axisLineColor = this.axisLineColor;
        style.gridMainLineColor = this.gridMainLineColor;
        // A null background stays null in the copy, since super.clone has already copied the null
        // reference.
        if (this.chartBackground != null) {
            style.chartBackground = (Background) this.chartBackground.clone();
        }
        style.labelFont = (FRFont) this.labelFont.clone();
        style.autoLabelFont = this.autoLabelFont;

        return style;
    }
}
