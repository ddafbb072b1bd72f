package com.fr.form.ui;

import com.fr.base.background.ImageBackground;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.StringWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class WidgetTitleTest {

    @Test
    public void titleReadsBackEqualFromXml() throws Exception {
        WidgetTitle title = new WidgetTitle("Sales");
        title.setFrFont(FRFont.getInstance("Serif", Font.ITALIC, 14, Color.RED, 0, false, true, false, false));
        BufferedImage image = new BufferedImage(3, 3, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(1, 1, Color.GREEN.getRGB());
        title.setBackground(new ImageBackground(image, 0));
        title.setBackgroundOpacity(0.5f);
        title.setPosition(2);
        title.setInsetImage(new ImageBackground(image, 1));
        title.setInsetImagePadding(4);

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out, false);
        title.writeXML(writer);
        writer.flush();
        WidgetTitle read = XMLableReader.createXMLableReader(out.toString()).readXMLObject(new WidgetTitle());

        assertEquals(title, read);
        assertEquals("Sales", read.getTextObject());
        assertEquals(2, read.getPosition());
        assertNotEquals(new WidgetTitle(), read);
    }
}
