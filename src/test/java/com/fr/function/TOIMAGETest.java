package com.fr.function;

import com.fr.script.Calculator;
import com.fr.workspace.WorkContext;
import com.fr.workspace.local.LocalWorkspaceFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;

import static org.junit.Assert.assertEquals;

public class TOIMAGETest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void imageBesideTheWorkspaceComesBackAtItsSizeOrRescaled() throws Exception {
        // The workspace is the WEB-INF folder; image paths are read beside it.
        WorkContext.switchTo(LocalWorkspaceFactory.getInstance().build(folder.newFolder("WEB-INF")));
        File png = new File(folder.newFolder("img"), "a.png");
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        Calculator calculator = Calculator.createCalculator();

        BufferedImage image = (BufferedImage) calculator.evalValue("TOIMAGE(\"img/a.png\")");
        assertEquals(8, image.getWidth());
        assertEquals(6, image.getHeight());

        BufferedImage half = (BufferedImage) calculator.evalValue("TOIMAGE(\"img/a.png\", true, \"50%\", \"50%\")");
        assertEquals(4, half.getWidth());
        assertEquals(3, half.getHeight());
    }
}
