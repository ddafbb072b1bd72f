package com.fr.general;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Shape;
import java.io.Serializable;

/**
 * The background of a cell, a report, a widget or a title: it paints a shape with Java 2D,
 * describes itself as JSON for the web page, and keeps its settings as the attributes and
 * children of a {@code Background} element whose "name" is {@link #getBackgroundType()}.
 */
public interface Background extends Serializable, Cloneable {

    /**
     * Fills the shape.
     */
    void paint(Graphics g, Shape shape);

    /**
     * Draws the outline of the shape.
     */
    void drawWithGradientLine(Graphics g, Shape shape);

    /**
     * Tells the background the size of the area it is drawn in next.
     */
    void layoutDidChange(int width, int height);

    JSONObject toJSONObject() throws JSONException;

    JSONObject toJSONObject(Repository repository) throws JSONException;

    JSONObject toJSONObject(Repository repository, Dimension dimension) throws JSONException;

    /**
     * The kind of background, the simple name of its class.
     */
    String getBackgroundType();

    /**
     * Reads the settings from the element the reader stands on.
     *
     * @return this background
     */
    Background readAdditionalAttr(XMLableReader reader);

    /**
     * Writes the settings into the element started by the caller.
     */
    void writeAdditionalAttr(XMLPrintWriter writer);

    /**
     * The CSS of the background for the web page.
     */
    JSONObject createJSONConfig(Repository repo) throws JSONException;

    /**
     * The CSS of the background for an area of the given size.
     */
    JSONObject createJSONConfig(Repository repo, int width, int height) throws JSONException;

    Object clone() throws CloneNotSupportedException;
}
