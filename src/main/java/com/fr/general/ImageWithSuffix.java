package com.fr.general;

import com.fr.base.ImageProvider;
import com.fr.general.xml.FineImage;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;

/**
 * An image with the format it is kept in (its suffix, such as "png" or "jpg"). It is itself an
 * image, drawn as the image it holds. Written as
 * {@code <FineImage fm="png"><IM>base64 of the encoded image</IM></FineImage>}.
 */
public class ImageWithSuffix extends Image implements XMLable {

    public static final String XML_TAG = "FineImage";

    private ImageProvider fineImage;
    /** The format read from the element, given to the image read from its child. */
    private transient String format = FineImage.DEFAULT_TYPE;

    public ImageWithSuffix() {
    }

    private ImageWithSuffix(ImageProvider fineImage) {
        this.fineImage = fineImage;
    }

    /**
     * A PNG image, or null for no image.
     */
    public static ImageWithSuffix build(Image image) {
        return build(image, FineImage.DEFAULT_TYPE);
    }

    /**
     * An image kept in a format, or null for no image.
     */
    public static ImageWithSuffix build(Image image, String suffix) {
        return image == null ? null : new ImageWithSuffix(new FineImage(suffix, image));
    }

    /**
     * An image of a provider, or null for none.
     */
    public static ImageWithSuffix build(ImageProvider image) {
        return image == null ? null : new ImageWithSuffix(image);
    }

    public Image getImage() {
        return fineImage == null ? null : fineImage.getImage();
    }

    public ImageProvider getFineImage() {
        return fineImage;
    }

    /**
     * The format, "png" when none was given.
     */
    public String getFormat() {
        return fineImage == null ? FineImage.DEFAULT_TYPE : fineImage.getType();
    }

    @Override
    public int getWidth(ImageObserver observer) {
        Image image = getImage();
        return image == null ? -1 : image.getWidth(observer);
    }

    @Override
    public int getHeight(ImageObserver observer) {
        Image image = getImage();
        return image == null ? -1 : image.getHeight(observer);
    }

    @Override
    public ImageProducer getSource() {
        Image image = getImage();
        return image == null ? null : image.getSource();
    }

    @Override
    public Graphics getGraphics() {
        Image image = getImage();
        return image == null ? null : image.getGraphics();
    }

    @Override
    public Object getProperty(String name, ImageObserver observer) {
        Image image = getImage();
        return image == null ? null : image.getProperty(name, observer);
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            fineImage = null;
            format = reader.getAttrAsString("fm", FineImage.DEFAULT_TYPE);
        } else if (reader.isChildNode() && "IM".equals(reader.getTagName())) {
            fineImage = GeneralXMLTools.readFRImage(reader);
            fineImage.setType(format);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        if (fineImage == null) {
            return;
        }
        writer.startTAG(XML_TAG).attr("fm", getFormat());
        writer.startTAG("IM");
        GeneralXMLTools.writeByteArray(writer, fineImage.getBytes());
        writer.end();
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
