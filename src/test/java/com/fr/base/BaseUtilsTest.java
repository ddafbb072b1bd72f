package com.fr.base;

import com.fr.general.FRFont;
import com.fr.stable.GraphDrawHelper;
import com.fr.workspace.TemporaryHome;
import org.junit.Rule;
import org.junit.Test;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BaseUtilsTest {

    @Rule
    public TemporaryHome home = new TemporaryHome();

    private final Style style = Style.getInstance(FRFont.getInstance("Monospaced", Font.PLAIN, 12))
            .derivePaddingLeft(0).derivePaddingRight(0);
    private final Font font = style.getFRFont();
    private final int charWidth = GraphHelper.getFontMetrics(font).charWidth('a');

    private List lines(String text, int chars) {
        return BaseUtils.getLineTextList(text, style, font, 100, chars * charWidth + charWidth / 2.0);
    }

    @Test
    public void textBreaksToTheWidthOfTheStylesFont() {
        assertEquals(Arrays.asList("abcd", "efgh", "ij"), lines("abcdefghij", 4));
        assertEquals(Arrays.asList("ab ", "cd"), lines("ab cd", 4));
        assertEquals(Arrays.asList("ab\n", "cd"), lines("ab\ncd", 8));
        assertEquals(Arrays.asList("ab\r\n", "cd"), lines("ab\r\ncd", 8));
        // A lone carriage return before the last character breaks the line too.
        assertEquals(Arrays.asList("a\n", "b"), lines("a\rb", 8));
        // Text of another text style breaks only at an escaped \n.
        assertEquals(Arrays.asList("abcdef", "gh"),
                BaseUtils.getLineTextList("abcdef\\ngh", style.deriveTextStyle(1), font, 100, charWidth));
    }

    @Test
    public void rotatedStringIsPaintedInsideTheCell() {
        BufferedImage image = white(60, 120);
        Graphics2D g = image.createGraphics();
        BaseUtils.drawStringStyleInRotation(g, 60, 120, "Rotated", style.deriveRotation(90), 72);
        g.dispose();
        int[] box = paintedBox(image, Color.WHITE.getRGB());
        assertTrue("nothing painted", box[2] >= box[0]);
        // Turned a quarter, the text is taller than wide.
        assertTrue(box[3] - box[1] > 2 * (box[2] - box[0]));
    }

    @Test
    public void distributedLineDrawsTheCharactersThatFit() {
        FontMetrics fm = GraphHelper.getFontMetrics(font);
        int width = fm.stringWidth("abc") + 1;
        BufferedImage cut = white(80, 30);
        Graphics2D g = cut.createGraphics();
        g.setFont(font);
        g.setColor(Color.BLACK);
        BaseUtils.drawTextWihenDistributeAlign(g, "abcdef", fm, width, 0, 20);
        BufferedImage expected = white(80, 30);
        Graphics2D g2 = expected.createGraphics();
        g2.setFont(font);
        g2.setColor(Color.BLACK);
        GraphDrawHelper.drawString4DistributeAlign(g2, "abc", 0, 20, width, 1);
        assertArrayEquals(cut.getRGB(0, 0, 80, 30, null, 0, 80), expected.getRGB(0, 0, 80, 30, null, 0, 80));
    }

    @Test
    public void tallImageBesideTheTextIsDrawn() {
        BufferedImage tall = new BufferedImage(10, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D tg = tall.createGraphics();
        tg.setColor(Color.RED);
        tg.fillRect(0, 0, 10, 40);
        BufferedImage cell = white(200, 40);
        Graphics2D g = cell.createGraphics();
        BaseUtils.drawStringStyleInRotation(g, 200, 40, "text", style, tall, 2, true, false, 72);
        assertTrue(paintedBox(cell, Color.RED.getRGB(), true)[2] >= 0);
    }

    @Test
    public void licenceFileIsMissing() {
        assertFalse(BaseUtils.checkLicExist());
    }

    private static BufferedImage white(int w, int h) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return image;
    }

    private static int[] paintedBox(BufferedImage image, int background) {
        return paintedBox(image, background, false);
    }

    /**
     * The box {minX, minY, maxX, maxY} of the pixels other than the background (or, when
     * matching, of the given colour); maxX is -1 when there is none.
     */
    private static int[] paintedBox(BufferedImage image, int rgb, boolean matching) {
        int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1};
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if ((image.getRGB(x, y) == rgb) == matching) {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x);
                    box[3] = Math.max(box[3], y);
                }
            }
        }
        return box;
    }
}
