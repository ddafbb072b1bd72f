/*
 * Bundles one named style preset: default, built-in and light-mode flags plus cell, background,
 * component, color and chart sub-styles, each created by the constructor. On read, the element's
 * attributes fill the name and flags. Each known child tag is handed to the matching sub-style's
 * own readXML, which fills the existing object in place. Writing mirrors this, emitting the
 * attributes and then each non-null sub-style in a fixed order.
 */
package com.fr.config.predefined;

import com.fr.general.Background;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 预定义样式实体类，包含样式名，是否为默认样式，是否为内置样式
 * 预定义背景，预定义颜色及组件样式
 */
public class PredefinedStyle implements XMLable {
    private String styleName;
    private boolean isDefaultStyle;
    private boolean isBuiltIn;
    /**
     * Defaults to true, both here and when the isLightMode attribute is absent on read.
     */
    private boolean isLightMode;
    private PredefinedCellStyleConfig cellStyleConfig;
    private PredefinedBackground predefinedBackground;
    private PredefinedComponentStyle componentStyle;
    private PredefinedColorStyle predefinedColorStyle;
    private PredefinedChartStyle predefinedChartStyle;
    public static final String XML_TAG = "PredefinedStyle";

    public PredefinedStyle() {
        super();
        this.styleName = StringUtils.EMPTY;
        this.isDefaultStyle = false;
        this.isBuiltIn = false;
        this.isLightMode = true;
        this.cellStyleConfig = new PredefinedCellStyleConfig();
        this.predefinedBackground = new PredefinedBackground();
        this.componentStyle = new PredefinedComponentStyle();
        this.predefinedColorStyle = new PredefinedColorStyle();
        this.predefinedChartStyle = new PredefinedChartStyle();
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Attributes and child nodes are handled by two separate checks rather than an else
        // branch, since readXML may be called while the reader is positioned on either.
        if (reader.isAttr()) {
            this.styleName = reader.getAttrAsString("name", StringUtils.EMPTY);
            this.isDefaultStyle = reader.getAttrAsBoolean("isDefault", false);
            this.isBuiltIn = reader.getAttrAsBoolean("isBuiltIn", false);
            this.isLightMode = reader.getAttrAsBoolean("isLightMode",true);
        }
        if (reader.isChildNode()) {
            String tmpTagName = reader.getTagName();
            // Cell styles live under the tag Styles rather than a class-based name; any unknown
            // child tag is ignored.
            if ("Styles".equals(tmpTagName)) {
                // Reads into the instance made by the constructor, so the sub-style is filled in
                // place rather than replaced.
                reader.readXMLObject(cellStyleConfig);
            } else if ("PredefinedBackground".equals(tmpTagName)) {
                reader.readXMLObject(predefinedBackground);
            } else if (PredefinedComponentStyle.XML_TAG.equals(tmpTagName)) {
                reader.readXMLObject(componentStyle);
            } else if("PredefinedColorStyle".equals(tmpTagName)) {
                reader.readXMLObject(predefinedColorStyle);
            } else if("PredefinedChartStyle".equals(tmpTagName)) {
                reader.readXMLObject(predefinedChartStyle);
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG)
                .attr("isDefault", this.isDefaultStyle)
                .attr("isBuiltIn", this.isBuiltIn)
                .attr("isLightMode",this.isLightMode)
                .attr("name", this.styleName);
        // These null checks let a caller clear a sub-style through its setter; that part is then
        // left out of the output.
        if (cellStyleConfig != null) {
            cellStyleConfig.writeXML(writer);
        }
        if (predefinedBackground != null) {
            predefinedBackground.writeXML(writer);
        }
        if (componentStyle != null) {
            componentStyle.writeXML(writer);
        }
        if(predefinedColorStyle != null) {
            predefinedColorStyle.writeXML(writer);
        }
        if (predefinedChartStyle != null) {
            predefinedChartStyle.writeXML(writer);
        }
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies field references, so the copy shares all five sub-style objects with
        // the original, and a change made through one shows in both.
        return super.clone();
    }

    public boolean isLightMode() {
        return isLightMode;
    }

    public void setLightMode(boolean lightMode) {
        isLightMode = lightMode;
    }

    public boolean isDefaultStyle() {
        return isDefaultStyle;
    }

    /**
     * Only flips this flag. PredefinedStyleConfig.setDefaultPredefinedStyle also updates the
     * config's default name and clears the old default, so setting it here alone leaves the two
     * out of step.
     */
    public void setDefaultStyle(boolean isDefaultStyle) {
        this.isDefaultStyle = isDefaultStyle;
    }

    public boolean isBuiltIn() {
        return isBuiltIn;
    }

    public void setBuiltIn(boolean isBuiltIn) {
        this.isBuiltIn = isBuiltIn;
    }

    public PredefinedBackground getPredefinedBackground() {
        return predefinedBackground;
    }

    public void setPredefinedBackground(PredefinedBackground predefinedBackground) {
        this.predefinedBackground = predefinedBackground;
    }

    /**
     * Delegates to the background object, so predefinedBackground must be non-null.
     */
    public Background getReportBackground() {
        return predefinedBackground.getReportBackground();
    }

    public BackgroundWithAlpha getFormBackground() {
        return predefinedBackground.getFormBackground();
    }

    public PredefinedComponentStyle getComponentStyle() {
        return componentStyle;
    }

    public void setComponentStyle(PredefinedComponentStyle componentStyle) {
        this.componentStyle = componentStyle;
    }

    public String getStyleName() {
        return styleName;
    }

    /**
     * The config map is keyed by this name when the style is added; renaming a style already added
     * does not re-key its entry.
     */
    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public PredefinedCellStyleConfig getCellStyleConfig() {
        return cellStyleConfig;
    }

    public void setCellStyleConfig(PredefinedCellStyleConfig cellStyleConfig) {
        this.cellStyleConfig = cellStyleConfig;
    }

    public PredefinedColorStyle getPredefinedColorStyle() {
        return predefinedColorStyle;
    }

    public void setPredefinedColorStyle(PredefinedColorStyle predefinedColorStyle) {
        this.predefinedColorStyle = predefinedColorStyle;
    }

    public PredefinedChartStyle getPredefinedChartStyle() {
        return predefinedChartStyle;
    }

    public void setPredefinedChartStyle(PredefinedChartStyle predefinedChartStyle) {
        this.predefinedChartStyle = predefinedChartStyle;
    }


}
