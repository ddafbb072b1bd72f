package com.fr.web;

import com.fr.cache.Attachment;
import com.fr.cache.type.AttachmentScope;
import com.fr.workspace.TemporaryHome;
import org.junit.Rule;
import org.junit.Test;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;

public class AttachmentHelperTest {

    @Rule
    public TemporaryHome home = new TemporaryHome();

    private static BufferedImage output(String id) throws Exception {
        FakeHttp.Response res = new FakeHttp.Response();
        AttachmentHelper.output(FakeHttp.get(Collections.singletonMap("id", new String[]{id})), res.proxy());
        assertEquals("image/png", res.headers.get("Content-Type"));
        return ImageIO.read(new ByteArrayInputStream(res.body.toByteArray()));
    }

    @Test
    public void imageIsWrittenOutAsPngForItsId() throws Exception {
        BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 4, Color.RED.getRGB());
        Attachment attachment = AttachmentHelper.addAttachment(image);

        BufferedImage written = output(attachment.getID());
        assertEquals(10, written.getWidth());
        assertEquals(Color.RED.getRGB(), written.getRGB(3, 4));
    }

    @Test
    public void streamStoredUnderAnIdIsAnImage() throws Exception {
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Attachment attachment = AttachmentHelper.addAttachmentWithID(new ByteArrayInputStream(png.toByteArray()),
                "chart", "chart.png", 0, 0, AttachmentScope.DEFAULT);

        assertEquals("default_chart", attachment.getID());
        assertEquals("image", attachment.getType());
        assertEquals(4, output("default_chart").getWidth());
    }
}
