package com.fr.base.background;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.web.BrowserProvider;
import com.fr.web.Browser;
import com.fr.stable.web.Device;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class ImageBackgroundTest {

    private static final int RED = Color.RED.getRGB();

    private static final Repository REPO = new Repository() {
        @Override
        public String checkoutObject(Object object, String type) {
            return "/img/1";
        }

        @Override
        public BrowserProvider getBrowser() {
            // a browser of an unknown agent, which is not an old IE
            return new Browser();
        }

        @Override
        public Device getDevice() {
            return () -> false;
        }
    };

    /**
     * A red square of the given size with a blue top-left pixel, read back from PNG bytes.
     */
    private static BufferedImage png(int size) throws Exception {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, size, size);
        image.setRGB(0, 0, Color.BLUE.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
    }

    private static BufferedImage paint(Background background, int size) {
        BufferedImage target = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = target.createGraphics();
        background.paint(g, new Rectangle(0, 0, size, size));
        g.dispose();
        return target;
    }

    @Test
    public void imagePaintsByItsLayout() throws Exception {
        BufferedImage centre = paint(new ImageBackground(png(10), 1), 40);
        assertEquals(RED, centre.getRGB(20, 20));
        assertEquals(0, centre.getRGB(2, 2));

        BufferedImage tiled = paint(new ImageBackground(png(10), 0), 40);
        assertEquals(RED, tiled.getRGB(2, 2));
        assertEquals(RED, tiled.getRGB(32, 32));
        assertEquals(Color.BLUE.getRGB(), tiled.getRGB(30, 30));

        BufferedImage extended = paint(new ImageBackground(png(10), 2), 40);
        assertEquals(RED, extended.getRGB(38, 38));
        assertEquals(Color.BLUE.getRGB(), extended.getRGB(1, 1));
    }

    @Test
    public void centredImageLargerThanTheAreaIsDrawnFromTheCorner() throws Exception {
        ImageBackground background = new ImageBackground(png(60), 1);
        background.layoutDidChange(40, 40);
        assertEquals(3, background.getLayout4Draw());
        background.layoutDidChange(80, 80);
        assertEquals(1, background.getLayout4Draw());
    }

    @Test
    public void jsonConfigNamesTheLayout() throws Exception {
        assertEquals("url(/img/1) repeat", new ImageBackground(png(10), 0).createJSONConfig(REPO).getString("background"));
        assertEquals("url(/img/1) no-repeat center", new ImageBackground(png(10), 1).createJSONConfig(REPO).getString("background"));
        JSONObject extended = new ImageBackground(png(10), 2).createJSONConfig(REPO);
        assertEquals("100% 100%", extended.getString("background-size"));
        JSONObject json = new ImageBackground(png(10), 2).toJSONObject(REPO);
        assertEquals("ImageBackground", json.getString("type"));
        assertEquals(10, json.optInt("imgWidth"));
    }

    @Test
    public void readsBackEqualFromXmlAndSerialization() throws Exception {
        ImageBackground background = new ImageBackground(png(30), 4);
        background.setNinePoint(new int[]{5, 6, 7, 8});
        // Painting cuts the nine slices.
        BufferedImage painted = paint(background, 50);

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out, false);
        BaseXMLUtils.writeBackground(writer, background);
        writer.flush();
        Background fromXml = BaseXMLUtils.readBackground(XMLableReader.createXMLableReader(out.toString()));
        assertEquals(background, fromXml);
        assertNotEquals(background, new ImageBackground(png(30), 4));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(bytes)) {
            oos.writeObject(background);
        }
        ImageBackground read;
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            read = (ImageBackground) ois.readObject();
        }
        assertEquals(background, read);
        BufferedImage repainted = paint(read, 50);
        assertTrue(java.util.Arrays.equals(painted.getRGB(0, 0, 50, 50, null, 0, 50), repainted.getRGB(0, 0, 50, 50, null, 0, 50)));

        // a border of zero, which painting takes, is written and sent to the page too
        background.setNinePoint(new int[]{0, 6, 7, 8});
        out = new StringWriter();
        writer = XMLPrintWriter.create(out, false);
        BaseXMLUtils.writeBackground(writer, background);
        writer.flush();
        assertEquals(background, BaseXMLUtils.readBackground(XMLableReader.createXMLableReader(out.toString())));
        assertEquals(0, background.createJSONConfig(REPO).getJSONObject("ninePoint").get("left"));
    }

    @Test
    public void ninePointImageFollowsItsImageBordersAndShape() throws Exception {
        ImageBackground background = new ImageBackground(png(30), 0);
        background.setNinePoint(new int[]{5, 5, 5, 5});
        paint(background, 30);
        BufferedImage green = new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = green.createGraphics();
        g.setColor(Color.GREEN);
        g.fillRect(0, 0, 30, 30);
        g.dispose();
        background.setImage(green);
        assertEquals(Color.GREEN.getRGB(), paint(background, 30).getRGB(28, 28));

        ImageBackground small = new ImageBackground(png(30), 0);
        small.setNinePoint(new int[]{5, 5, 5, 5});
        BufferedImage target = new BufferedImage(60, 60, BufferedImage.TYPE_INT_ARGB);
        g = target.createGraphics();
        small.paint(g, new Rectangle(30, 30, 30, 30));
        g.dispose();
        assertEquals(Color.BLUE.getRGB(), target.getRGB(30, 30));
        assertEquals(0, target.getRGB(2, 2));

        // borders wider than the image
        ImageBackground narrow = new ImageBackground(png(10), 0);
        narrow.setNinePoint(new int[]{12, 2, 2, 2});
        assertEquals(RED, paint(narrow, 40).getRGB(38, 38));
    }
}
