/*
 * Groups the background used for reports with the alpha-aware background used for forms, and
 * stores them as two optional wrapper elements. writeXML nests a Background under ReportBackground
 * and a BackgroundWithAlpha element under FormBackground. readXML dispatches on those wrapper tags
 * and uses a nested reader object to pick out the single expected child inside each. clone
 * deep-copies both parts.
 */
package com.fr.config.predefined;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class PredefinedBackground implements XMLable {
    public static final String XML_TAG = "PredefinedBackground";
    /**
     * Null until set or read; while it is null, no ReportBackground element is written.
     */
    private Background reportBackground;
    /**
     * Starts as an empty instance rather than null, so writeXML writes a FormBackground element
     * even when nothing has been configured.
     */
    private BackgroundWithAlpha formBackground = new BackgroundWithAlpha();


    public Background getReportBackground() {
        return reportBackground;
    }

    public void setReportBackground(Background reportBackground) {
        this.reportBackground = reportBackground;
    }

    public BackgroundWithAlpha getFormBackground() {
        return formBackground;
    }

    public void setFormBackground(BackgroundWithAlpha formBackground) {
        this.formBackground = formBackground;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("ReportBackground".equals(tag)) {
                reader.readXMLObject(new XMLObject() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String tagName = reader.getTagName();
                            if ("Background".equals(tagName)) {
                                // Assigned straight to the outer field, replacing any report
                                // background held before.
                                reportBackground = BaseXMLUtils.readBackground(reader);
                            }
                        }
                    }
                });
            } else if ("FormBackground".equals(tag)) {
                reader.readXMLObject(new XMLObject() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        // Requires the BackgroundWithAlpha tag, which is the element
                        // BackgroundWithAlpha.writeXML opens inside the FormBackground wrapper.
                        if (reader.isChildNode() && BackgroundWithAlpha.XML_TAG.equals(reader.getTagName())) {
                            // A fresh object replaces the current one, so the alpha or background
                            // from an earlier set or read does not carry into the result.
                            formBackground = new BackgroundWithAlpha();
                            reader.readXMLObject(formBackground);
                        }
                    }
                });

            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (reportBackground != null) {
            writer.startTAG("ReportBackground");
            BaseXMLUtils.writeBackground(writer, reportBackground);
            writer.end();
        }
        if (formBackground != null) {
            writer.startTAG("FormBackground");
            // BackgroundWithAlpha writes its own element, so the output is FormBackground
            // containing BackgroundWithAlpha, which contains Background and Alpha.
            formBackground.writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        PredefinedBackground predefinedBackground = (PredefinedBackground) super.clone();
        if (reportBackground != null) {
            predefinedBackground.reportBackground = (Background) reportBackground.clone();
        }
        if (formBackground != null) {
            predefinedBackground.formBackground = (BackgroundWithAlpha) formBackground.clone();
        }
        return predefinedBackground;
    }
}
