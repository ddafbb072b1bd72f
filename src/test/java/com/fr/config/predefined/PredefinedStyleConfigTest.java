package com.fr.config.predefined;

import com.fr.base.Style;
import com.fr.base.background.ImageBackground;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PredefinedStyleConfigTest {

    private static String xml(PredefinedStyleConfig config) {
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out, false);
        config.writeXML(writer);
        writer.flush();
        return out.toString();
    }

    @Test
    public void stylesReadBackEqualFromXml() throws Exception {
        Style cellStyle = Style.getInstance(FRFont.getInstance("Serif", Font.BOLD, 10.5f, Color.BLUE, 1, true, false, false, false))
                .deriveHorizontalAlignment(4).deriveFormat(new DecimalFormat("#,##0.00")).deriveRotation(30);
        PredefinedStyle style = new PredefinedStyle();
        style.setStyleName("blue");
        style.getCellStyleConfig().addStyle(new PredefinedCellStyle("number", cellStyle, true, true));
        ColorFillStyle fill = new ColorFillStyle();
        fill.setFillStyleName("cool");
        fill.setColorList(Arrays.asList(Color.CYAN, Color.MAGENTA));
        style.getPredefinedColorStyle().setColorFillStyle(fill);
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(1, 1, Color.RED.getRGB());
        style.getPredefinedBackground().setReportBackground(new ImageBackground(image, 2));
        PredefinedStyleConfig config = new PredefinedStyleConfig();
        config.add(style);
        config.setDefaultPredefinedStyle("blue");

        String xml = xml(config);
        PredefinedStyleConfig read = XMLableReader.createXMLableReader(xml).readXMLObject(new PredefinedStyleConfig());

        assertEquals(xml, xml(read));
        PredefinedStyle readStyle = read.getDefaultPredefinedStyle();
        assertEquals("blue", readStyle.getStyleName());
        assertEquals(cellStyle, readStyle.getCellStyleConfig().getStyle("number").getStyle());
        assertEquals("number", readStyle.getCellStyleConfig().getDefaultStyleName());
        assertEquals(fill, readStyle.getPredefinedColorStyle().getColorFillStyle());
        assertEquals(style.getReportBackground(), readStyle.getReportBackground());
    }

    @Test
    public void clonesStandApartFromTheirDefaultState() throws Exception {
        new BackgroundWithAlpha().clone();
        new PredefinedBackground().clone();
        new PredefinedCellStyle().clone();
        new PredefinedColorStyle().clone();
        new PredefinedChartStyle().clone();

        PredefinedStyle style = new PredefinedStyle();
        style.setStyleName("blue");
        PredefinedStyleConfig config = new PredefinedStyleConfig();
        config.add(style);
        ((PredefinedStyleConfig) config.clone()).removeStyle("blue");
        assertEquals(1, config.getPredefinedSize());

        PredefinedCellStyleConfig cells = new PredefinedCellStyleConfig();
        ((PredefinedCellStyleConfig) cells.clone()).addStyle(new PredefinedCellStyle("n", Style.getInstance()));
        assertNull(cells.getStyle("n"));
    }
}
