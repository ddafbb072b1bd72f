package com.fr.base.background;

import com.fr.general.xml.GeneralXMLTools;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * An image carried through Java serialization as its encoded bytes in a format (such as "png").
 */
public class ImageSerializable implements Serializable {

    private static final long serialVersionUID = 1L;

    private transient Image image;
    private final String suffix;

    public ImageSerializable(Image image, String suffix) {
        this.image = image;
        this.suffix = suffix;
    }

    public Image getImage() {
        return image;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        byte[] bytes = image == null ? null : GeneralXMLTools.imageEncode(image, suffix);
        out.writeObject(bytes);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        byte[] bytes = (byte[]) in.readObject();
        image = bytes == null ? null : GeneralXMLTools.imageDecode(bytes);
    }
}
