/*
 * Paints one image as a background in one of three ways: as a texture fill on screen, drawn
 * directly for PDF export and printing, or as a nine-slice frame. It also describes the same
 * background as XML, as JSON and as a CSS-style web config. The stored layout code is turned into
 * a drawing layout by layoutDidChange, and both painting and the size-aware web config read that
 * result through getLayout4Draw. Four insets (left, top, right, bottom) switch painting and config
 * to nine-slice mode, but only when none of them is negative. The cut slices are cached in
 * ninePatch, cleared whenever the image changes, and cut again lazily on the next nine-slice
 * paint. Java serialization writes the transient image by hand after the default fields, and
 * reading follows the same order.
 */
package com.fr.base.background;

import com.fr.base.Base64;
import com.fr.base.BaseUtils;
import com.fr.base.GraphHelper;
import com.fr.base.ImageProvider;
import com.fr.general.Background;
import com.fr.general.ImageWithSuffix;
import com.fr.general.xml.FineImage;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.ImageLayoutDescriptionProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterGraphics;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * This class represents an image background.
 */
public class ImageBackground extends AbstractBackground {
    /**
     * Transient because writeObject and readObject handle it by hand; each getter here checks it
     * for null before use.
     */
    private transient ImageWithSuffix image = null;
    /**
     * The stored layout code, used by equals, the XML and JSON output and paint4Scroll. The
     * constructors taking an Image set 0, and XML reading uses 3 when the attribute is missing.
     */
    private int layout = 1;
    /**
     * The layout used for painting and for the size-aware web config. The value 1 means "not
     * resolved", so getLayout4Draw falls back to layout while this field holds 1.
     */
    private int layout4Draw = 1;

    /**
     * Added in createPaint to a width or height that truncates to zero or less, so a texture image
     * can still be created.
     */
    private static final int PAINT_WIDTH_OFFSET = 40; // 40 is big enough.
    private static final int PAINT_HEIGHT_OFFSET = 40; //同上

    /**
     * Kept exactly as given and returned as is; painting, equals and the XML and JSON output shown
     * here do not use it.
     */
    private Point cellPoint = new Point(-1, -1);

    //Left, Top, Right, Bottom
    private int[] ninePoint = new int[]{-1, -1, -1, -1};
    // 0, 1, 2
    // 3, 4, 5
    // 6, 7, 8
    // The slices are cut again from the image after deserialization, so they are not serialized
    // (BufferedImage is not Serializable).
    private transient BufferedImage[] ninePatch = new BufferedImage[9];

    /**
     * Constructor of ImageBackground.
     */
    public ImageBackground() {
        // Goes through the Image constructor, so an empty background starts with layout 0.
        this(null);
    }

    /**
     * Constructor of ImageBackground.
     *
     * @param image The image.
     */
    public ImageBackground(Image image) {
        this(image, 0);
    }

    /**
     * Constructor of ImageBackground.
     *
     * @param image  The image.
     * @param layout The image's layout.
     */
    public ImageBackground(Image image, int layout) {
        // Goes through setImage so the slice cache starts empty.
        setImage(ImageWithSuffix.build(image));
        setLayout(layout);
    }

    /**
     * Constructor of ImageBackground.
     *
     * @param image  The image.
     * @param layout The image's layout.
     */
    public ImageBackground(Image image, int layout, String suffix) {
        // Wraps the image and its suffix in a FineImage first, so the format is kept for later
        // output.
        setImage(ImageWithSuffix.build(new FineImage(image, suffix)));
        setLayout(layout);
    }

    /**
     * Constructor of ImageBackground.
     *
     * @param image The image.
     */
    public ImageBackground(ImageWithSuffix image) {
        this(image, 0);
    }

    /**
     * Constructor of ImageBackground.
     *
     * @param image  The image.
     * @param layout The image's layout.
     */
    public ImageBackground(ImageWithSuffix image, int layout) {
        // Assigns the fields directly; ninePatch keeps the empty array from its field initializer.
        this.image = image;
        this.layout = layout;
    }

    /**
     * 获得图片
     *
     * @return 图片
     */
    public Image getImage() {
        if (image == null) {
            return null;
        }
        return image.getImage();
    }

    /**
     * equals, the Base64 JSON field and the repository URL all use this FineImage form.
     */
    private ImageProvider getFineImage() {
        if(image == null){
            return null;
        }
        return image.getFineImage();
    }

    public ImageWithSuffix getImageWithSuffix() {
        return image;
    }

    /**
     * 设置图片
     *
     * @param image 图片
     */
    public void setImage(Image image) {
        this.image = ImageWithSuffix.build(image);
        // A new image makes the cached slices invalid; initNinePatchIfNotExists cuts them again on
        // the next nine-slice paint.
        ninePatch = new BufferedImage[9];
    }

    public void setImage(ImageWithSuffix image) {
        this.image = image;
        ninePatch = new BufferedImage[9];
    }

    /**
     * Return the background layout type.
     *
     * @return The background layout type.
     */
    public int getLayout() {
        return layout;
    }

    /**
     * Return the background layout type for drawing.
     *
     * @return The background layout type for drawing.
     */
    public int getLayout4Draw() {
        // Example: with layout 3 and layout4Draw still 1 this returns 3; after layoutDidChange
        // stores 2 it returns 2.
        return layout4Draw == 1 ? layout : layout4Draw;
    }

    /**
     * Set the background layout type for drawing.
     */
    public void setLayout4Draw(int layout4Draw) {
        this.layout4Draw = layout4Draw;
    }

    /**
     * 设置布局模式
     *
     * @param type 布局模式
     */
    public void setLayout(int type) {
        this.layout = type;
    }

    public Point getCellPoint() {
        return cellPoint;
    }

    public void setCellPoint(Point cellPoint) {
        this.cellPoint = cellPoint;
    }

    public void setNinePoint(int[] ninePoint) {
        // Any array that is not exactly four long turns nine-slice mode off: all insets become -1
        // and the slices are dropped.
        if (ninePoint == null || ninePoint.length != 4) {
            this.ninePoint[0] = -1;
            this.ninePoint[1] = -1;
            this.ninePoint[2] = -1;
            this.ninePoint[3] = -1;
            ninePatch = new BufferedImage[9];
            return;
        }

        // The slices are rebuilt only when a value really changed. Setting the same points again
        // keeps the cached slices.
        boolean changed = this.ninePoint[0] != ninePoint[0]
                || this.ninePoint[1] != ninePoint[1]
                || this.ninePoint[2] != ninePoint[2]
                || this.ninePoint[3] != ninePoint[3];

        // The values are copied into the existing array, so later changes to the caller's array
        // have no effect here.
        this.ninePoint[0] = ninePoint[0];
        this.ninePoint[1] = ninePoint[1];
        this.ninePoint[2] = ninePoint[2];
        this.ninePoint[3] = ninePoint[3];

        // initNinePatch cuts from the current image at once; if that image is not a BufferedImage,
        // the slices stay empty.
        if (changed) {
            initNinePatch();
        }
    }

    public int[] getNinePoint() {
        // Returns a copy, so callers can only change the insets through setNinePoint.
        return ninePoint.clone();
    }

    /**
     * 绘制
     *
     * @param g     Graphics
     * @param shape 形状
     */
    @Override
    public void paint(Graphics g, Shape shape) {

        if (this.getImage() == null || shape == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // Saved so that the caller's paint is put back after whichever of the three paths runs.
        Paint oldPaint = g2d.getPaint();

        // Nine-slice mode takes priority. Otherwise PDF and print graphics get the image drawn
        // directly, and all other graphics get a texture fill.
        if(isNinePointImage()) {
            paintNinePointImage(g, shape);
        } else if(isPDFExport(g2d) || isPrint(g2d)){
            paintBackgroundImage(g2d, shape, StableUtils.isNotSupportARGB(g2d));
        } else {
            g2d.setPaint(createPaint(shape, StableUtils.isNotSupportARGB(g2d)));
            g2d.fill(shape);
        }

        g2d.setPaint(oldPaint);
    }

    private boolean isPDFExport(Graphics2D g2d) {
        // The check uses only the class name, so any graphics class whose name contains this text
        // counts as PDF export.
        return g2d.getClass().getName().contains("PdfGraphics2D");
    }

    private boolean isPrint(Graphics2D g2d) {
        return g2d instanceof PrinterGraphics;
    }

    /**
     * Draw the specified shape in the specified graphics.
     *
     * @param g     The graphics to be painted.
     * @param shape The shape to be painted.
     */
    @Override
    public void drawWithGradientLine(Graphics g, Shape shape) {
        if (this.getImage() == null || shape == null) {
            return;
        }

        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();

        g2d.setPaint(createPaint(shape, StableUtils.isNotSupportARGB(g2d)));
        // Strokes the shape's outline with the same texture that paint uses for filling.
        g2d.draw(shape);

        g2d.setPaint(oldPaint);
    }

    @Override
    public void layoutDidChange(int partWidth, int partHeight) {
        // Only layout 1 is resolved against the part size, through
        // StableUtils.changeImageLayout4Draw; every other layout is used unchanged. The result
        // goes into layout4Draw, which later paints and the size-aware createJSONConfig read.
        int paintLayout = this.layout;
        if (layout == 1) {
            paintLayout = StableUtils.changeImageLayout4Draw(getImage(), partWidth, partHeight, getLayout());
        }
        setLayout4Draw(paintLayout);
    }

    private boolean isNinePointImage(){
        // Painting, XML writing and the web config all use this test; a single negative inset
        // turns the mode off.
        return this.ninePoint != null && this.ninePoint.length == 4
                && this.ninePoint[0] >= 0 && this.ninePoint[1] >= 0
                && this.ninePoint[2] >= 0 && this.ninePoint[3] >= 0;
    }

    private void initNinePatch(){
        // Starts from an empty array, so a failed cut or a non-BufferedImage leaves no stale
        // slices behind.
        ninePatch = new BufferedImage[9];

        if(!(getImage() instanceof BufferedImage)){
            return;
        }

        BufferedImage fullImage = (BufferedImage) getImage();
        int fullImageWidth = fullImage.getWidth(null);
        int fullImageHeight = fullImage.getHeight(null);

        int x1 = this.ninePoint[0];
        int y1 = this.ninePoint[1];
        int x2 = this.ninePoint[2];
        int y2 = this.ninePoint[3];

        // Example: a 100x60 image with insets 10,5,20,15 has a middle of 70 by 40. Slice 1 is then
        // cut at (10,0) with size 70x5, and slice 8 at (80,45) with size 20x15.
        int w1 = fullImageWidth - x1 - x2;
        int h1 = fullImageHeight - y1 - y2;

        //使用ninePoint裁剪
        ninePatch[0] = createNinePatch(fullImageWidth, fullImageHeight, fullImage, 0, 0, x1, y1);
        //  => w1
        ninePatch[1] = createNinePatch(fullImageWidth, fullImageHeight, fullImage, x1, 0, w1, y1);
        ninePatch[2] = createNinePatch(fullImageWidth, fullImageHeight, fullImage, x1 + w1, 0, x2, y1);

        ninePatch[3] = createNinePatch(fullImageWidth, fullImageHeight, fullImage, 0, y1, x1, h1);
        //  => x1  => w1
        ninePatch[4] = null; //排除中间的图片
        ninePatch[5] = createNinePatch(fullImageWidth, fullImageHeight, fullImage, x1 + w1, y1, x2, h1);

        ninePatch[6] = createNinePatch(fullImageWidth, fullImageHeight, fullImage, 0, y1 + h1, x1, y2);
        ninePatch[7] = createNinePatch(fullImageWidth, fullImageHeight, fullImage, x1, y1 + h1, w1, y2);
        ninePatch[8] = createNinePatch(fullImageWidth, fullImageHeight, fullImage, x1 + w1, y1 + h1, x2, y2);
    }

    private BufferedImage createNinePatch(int fullImageWidth, int fullImageHeight, BufferedImage fullImage, int sx, int sy, int w, int h){
        // A cut must start inside the image, have a positive size and end inside the image.
        if(0 <= sx && sx < fullImageWidth && 0 <= sy && sy < fullImageHeight
               && w > 0 && h> 0 && sx + w <= fullImageWidth && sy + h <= fullImageHeight) {
            // Any cut that fails the check above gives a null slice; for example, a left inset of
            // 0 leaves slices 0, 3 and 6 null.
            return fullImage.getSubimage(sx, sy, w, h);
        }
        return null;
    }

    private void initNinePatchIfNotExists(){
        // The cache counts as missing when it is null (as after deserialization without an image),
        // has the wrong length, or holds only nulls. In the last case, insets that give no valid
        // slice cause a new cut on every paint.
        boolean isNotExist = ninePatch == null ||  ninePatch.length != 9
                || (ninePatch[0] == null && ninePatch[1] == null && ninePatch[2] == null
                && ninePatch[3] == null && ninePatch[4] == null &&  ninePatch[5] == null
                && ninePatch[6] == null && ninePatch[7] == null &&  ninePatch[8] == null);
        if(isNotExist) {
            initNinePatch();
        }
    }

    private void paintNinePointPatchImage(Graphics2D g2d, int imageWidth, int imageHeight,  BufferedImage ninePatchImage, int sx, int sy, int w, int h){
        // Each slice is stretched to its target cell. Null slices, cells that start outside the
        // painted area and cells without size are skipped.
        if(ninePatchImage != null && 0 <= sx && sx < imageWidth && 0 <= sy && sy < imageHeight && w > 0 && h > 0) {
            g2d.drawImage(ninePatchImage, sx, sy, w, h, null);
        }
    }

    public void paintNinePointImage(Graphics g, Shape shape){
        // Only a BufferedImage can be sliced; any other image paints nothing in this mode.
        if(!(getImage() instanceof BufferedImage)){
            return;
        }

        initNinePatchIfNotExists();

        Graphics2D g2d = (Graphics2D) g;
        Rectangle2D bounds = shape.getBounds2D();
        // The bounds are truncated to whole pixels.
        int paintImageWidth = (int)bounds.getWidth();
        int paintImageHeight = (int)bounds.getHeight();

        int x1 = this.ninePoint[0];
        int y1 = this.ninePoint[1];
        int x2 = this.ninePoint[2];
        int y2 = this.ninePoint[3];


        BufferedImage fullImage = (BufferedImage) getImage();
        int fullImageWidth = fullImage.getWidth(null);
        int fullImageHeight = fullImage.getHeight(null);


        // Insets shrink only when the image is larger than the target in some direction; a smaller
        // image keeps its insets at full pixel size.
        if(fullImageWidth > paintImageWidth || fullImageHeight > paintImageHeight){
            //找最大的缩放比，高宽按相同比例缩放
            float scalePercent = Math.max((1.0f  * fullImageWidth) / paintImageWidth, (1.0f * fullImageHeight) / paintImageHeight);

            // Example: a 200x100 image painted into a 100x100 shape gives a factor of max(2.0,
            // 1.0) = 2.0, so a left inset of 10 becomes 5.
            x1 = Math.round(x1 / scalePercent);
            y1 = Math.round(y1 / scalePercent);
            x2 = Math.round(x2 / scalePercent);
            y2 = Math.round(y2 / scalePercent);
        }

        // Clamped at zero so that large insets never give a negative middle; the middle row and
        // column then drop out of painting.
        int w1 = Math.max(0, paintImageWidth - x1 - x2);
        int h1 = Math.max(0, paintImageHeight - y1 - y2);

        // Cells are laid out from the shape's top-left corner; the translation is undone after the
        // last cell.
        g2d.translate(bounds.getX(), bounds.getY());
        paintNinePointPatchImage(g2d, paintImageWidth, paintImageHeight, ninePatch[0], 0, 0, x1, y1);
        //  => w1
        paintNinePointPatchImage(g2d, paintImageWidth, paintImageHeight, ninePatch[1], x1, 0, w1, y1);
        paintNinePointPatchImage(g2d, paintImageWidth, paintImageHeight, ninePatch[2], x1 + w1, 0, x2, y1);

        paintNinePointPatchImage(g2d, paintImageWidth, paintImageHeight, ninePatch[3], 0, y1, x1, h1);
        //  => x1  => w1
        // 排除中间的图片
        paintNinePointPatchImage(g2d, paintImageWidth, paintImageHeight, ninePatch[5], x1 + w1, y1, x2, h1);

        paintNinePointPatchImage(g2d, paintImageWidth, paintImageHeight, ninePatch[6], 0, y1 + h1, x1, y2);
        paintNinePointPatchImage(g2d, paintImageWidth, paintImageHeight, ninePatch[7], x1, y1 + h1, w1, y2);
        paintNinePointPatchImage(g2d, paintImageWidth, paintImageHeight, ninePatch[8], x1 + w1, y1 + h1, x2, y2);
        g2d.translate(-bounds.getX(), -bounds.getY());
    }

    private void paintBackgroundImage(Graphics2D g2d, Shape shape, boolean isNotSupportARGB){
        Rectangle2D bounds = shape.getBounds2D();
        // Empty bounds would give an empty clip, so nothing is drawn.
        if (bounds.getWidth() <= 0 || bounds.getHeight() <= 0) {
            return;
        }

        Image image = getImage();
        if(image instanceof BufferedImage){
            // The adjustment only takes effect for graphics that dealWithNotDisplayProblemInARGB
            // detects as PDF output.
            dealWithNotDisplayProblemInARGB(g2d, (BufferedImage) image);
        }

        Shape oldClip = g2d.getClip();
        g2d.translate(bounds.getX(), bounds.getY());
        // The clip is the shape's bounding rectangle in translated space, so the layout cannot
        // draw outside it; the old clip is put back afterwards.
        g2d.setClip(0, 0, (int) bounds.getWidth(), (int) bounds.getHeight());

        // Uses the resolved drawing layout, the same value the texture path uses.
        GraphHelper.paintImage(g2d, (int) bounds.getWidth(), (int) bounds.getHeight(),
                image, getLayout4Draw(), 2, 1,
                -1, -1, isNotSupportARGB);
        g2d.translate(-bounds.getX(), -bounds.getY());
        g2d.setClip(oldClip);
    }

    private Paint createPaint(Shape shape, boolean notSupportARGB) {
        Rectangle2D bounds = shape.getBounds2D();

        // bounds大小可能为0
        if((int) bounds.getWidth() <= 0) {
            // Example: a width of 0.5 truncates to 0, becomes 40.5, and gives a texture image 40
            // pixels wide.
            bounds.setRect(bounds.getX(), bounds.getY(), bounds.getWidth() + PAINT_WIDTH_OFFSET, bounds.getHeight());
        }

        if((int) bounds.getHeight() <= 0) {
            bounds.setRect(bounds.getX(), bounds.getY(),  bounds.getWidth(), bounds.getHeight() + PAINT_HEIGHT_OFFSET);
        }

        // Uses RGB without alpha when the target graphics reports no ARGB support.
        BufferedImage bufImage = new BufferedImage((int) bounds.getWidth(), (int) bounds.getHeight(), notSupportARGB ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D bufImageGraphics = bufImage.createGraphics();
        // The whole image layout is rendered once into an off-screen buffer the size of the
        // bounds.
        GraphHelper.paintImage(bufImageGraphics, (int) bounds.getWidth(), (int) bounds.getHeight(),
                getImage(), getLayout4Draw(), 2, 1,
                -1, -1, notSupportARGB);
        bufImageGraphics.dispose();

        dealWithNotDisplayProblemInARGB(bufImageGraphics, bufImage);

        // Anchoring the texture at the bounds lines the buffer up with the shape's corner; outside
        // that rectangle TexturePaint repeats it.
        return new TexturePaint(bufImage, bounds);
    }

    private void dealWithNotDisplayProblemInARGB(Graphics2D bufImageGraphics, BufferedImage bufImage) {
        // Only graphics whose class name ends with this text get the adjustment; all others return
        // unchanged.
        if (!bufImageGraphics.getClass().getName().endsWith("PdfGraphics2D")) {
            return;
        }

        // 纯黑或全透明的首像素微调一下
        int rgb = bufImage.getRGB(0, 0);
        // Only the first pixel changes: one is added to its packed value when it equals either of
        // the two checked values.
        if ((-16777216 == rgb || 0 == rgb)) {
            bufImage.setRGB(0, 0, rgb + 1);
        }
    }

    /**
     * 滚动的时候绘制表格背影.
     */
    public void paint4Scroll(final Graphics g, final Shape shape, final int dx, final int dy) {
        if (this.getImage() == null) {
            return;
        }
        Rectangle2D bounds = shape.getBounds2D();
        Graphics2D g2d = (Graphics2D) g;
        Shape oldClip = g2d.getClip();
        // Intersects the shape with the current clip, so drawing stays inside both; the old clip
        // is restored at the end.
        g2d.clip(shape);
        g2d.translate(bounds.getX(), bounds.getY());

        // Unlike paint, this uses the stored layout rather than getLayout4Draw, and passes the dx
        // and dy offsets to GraphHelper.paintImageMoved.
        GraphHelper.paintImageMoved(g2d, (int) bounds.getWidth(), (int) bounds.getHeight(),
                getImage(), getLayout(), 2, 1,
                -1, -1, dx, dy, false);

        g2d.translate(-bounds.getX(), -bounds.getY());
        g2d.setClip(oldClip);
    }

    /**
     * Judge if the ImageBackground equas the other object.
     * @param other another object.
     * @return if equals, return true.
     */
    @Override
    public boolean equals(Object other){
        if(!(other instanceof ImageBackground)){
            return false;
        }
        ImageBackground ib = (ImageBackground) other;
        // Compares the four insets, the stored layout, and the images through
        // BaseUtils.imageEquals. layout4Draw, cellPoint and the slice cache are not compared.
        return this.ninePoint[0] == ib.ninePoint[0]
                && this.ninePoint[1] == ib.ninePoint[1]
                && this.ninePoint[2] == ib.ninePoint[2]
                && this.ninePoint[3] == ib.ninePoint[3]
                && this.getLayout() == ib.getLayout()
                && BaseUtils.imageEquals(getFineImage(), ib.getFineImage());
    }


    /**
     * Transform to json object.
     * @return the json object.
     * @throws JSONException if error occurs.
     */
    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        ImageBackground bg = this;
        jo.put("layout", layout);
        if (bg.getFineImage() != null) {
            // The image bytes go into the JSON as Base64; width and height are added only when a
            // decoded Image is also available.
            jo.put("image", Base64.encode(bg.getFineImage().getBytes()));

            if (bg.getImage() != null) {
                jo.put("imgWidth", bg.getImage().getWidth(null));
                jo.put("imgHeight", bg.getImage().getHeight(null));
            }
        }
        return jo;
    }

    @Override
    public JSONObject toJSONObject(Repository repository, Dimension javaDim) throws JSONException {
        JSONObject jo = toJSONObject();
        // Gives the plain toJSONObject result plus a src URL that the repository builds for the
        // image.
        jo.put("src", createImageURL(repository));
        return jo;
    }

    @Override
    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = toJSONObject();
        jo.put("src", createImageURL(repository));
        return jo;
    }

    /**
     * 返回背景类型
     *
     * @return 背景类型
     */
    @Override
    public String getBackgroundType() {
        return "ImageBackground";
    }

    /**
     * 读取属性
     *
     * @param reader XMLableReader
     */
    @Override
    public Background readAdditionalAttr(XMLableReader reader) {
        // Uses 3 when the attribute is missing.
        setLayout(reader.getAttrAsInt("layout", 3));
        int left = reader.getAttrAsInt("ninePointLeft", -1);
        int top = reader.getAttrAsInt("ninePointTop", -1);
        int right = reader.getAttrAsInt("ninePointRight", -1);
        int bottom = reader.getAttrAsInt("ninePointBottom", -1);

        // Points are kept only when none is negative, the rule painting and writing use too.
        if(left >= 0 && top >= 0 && right >= 0 && bottom >= 0){
            // Written straight into the array without cutting slices; initNinePatchIfNotExists
            // fills the cache later when a paint happens.
            this.ninePoint[0] = left;
            this.ninePoint[1] = top;
            this.ninePoint[2] = right;
            this.ninePoint[3] = bottom;
        }

        // Accepts three image tags: IM, the older Image and FineImage. Each goes through setImage,
        // so a later tag replaces an earlier one and resets the slice cache.
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    if (reader.getTagName().equals("IM")) {
                        Image tmpImages = GeneralXMLTools.readImage(reader);
                        ImageBackground.this.setImage(ImageWithSuffix.build(tmpImages));
                    } else if ("Image".equals(reader.getTagName())) {
                        Image tmpImages = GeneralXMLTools.deprecatedReadImage(reader);
                        ImageBackground.this.setImage(ImageWithSuffix.build(tmpImages));
                    } else if ("FineImage".equals(reader.getTagName())){
                        ImageWithSuffix tmpImage = new ImageWithSuffix();
                        tmpImage = (ImageWithSuffix)reader.readXMLObject(tmpImage);
                        ImageBackground.this.setImage(tmpImage);
                    }
                }
            }
        });

        return this;
    }

    /**
     * 写入属性
     *
     * @param writer XMLPrintWriter
     */
    @Override
    public void writeAdditionalAttr(XMLPrintWriter writer) {
        // The name written matches getBackgroundType.
        writer.attr("name", "ImageBackground");
        writer.attr("layout", this.getLayout());

        // Insets are written only when all are non-negative, so reading the XML into a fresh
        // object keeps its -1 defaults and the same mode.
        if(isNinePointImage()) {
            writer.attr("ninePointLeft", this.ninePoint[0])
                    .attr("ninePointTop", this.ninePoint[1])
                    .attr("ninePointRight", this.ninePoint[2])
                    .attr("ninePointBottom",this.ninePoint[3]);
        }

        // writeXML, 防止image丢失
        if (this.image != null) {
            image.writeXML(writer);
        }
    }

    /**
     * 获取json配置
     *
     * @param repo 仓库
     * @return json配置
     * @throws JSONException
     */
    @Override
    public JSONObject createJSONConfig(Repository repo) throws JSONException {
        // Uses the stored layout; the size-aware overload uses the resolved layout instead.
        return createJSONConfig(repo, this.layout);
    }

    private JSONObject createJSONConfig(Repository repo, int layout) {
        ImageBackground bg = this;

        boolean ninePointImage = isNinePointImage();
        StringBuffer br = new StringBuffer();
        String url = createImageURL(repo);
        br.append("url(").append(url).append(") ");
        // Example: layout 0 without insets gives "url(u) repeat"; with insets the string is just
        // "url(u) ".
        if(!ninePointImage) {
            // 九宫格图片绘制不用css实现
            br.append(createImageLayoutDescription(layout));
        }
        JSONObject childJo;
        // Layouts 2 and 4 need size or position entries, which adjustBackgroundJson builds; other
        // layouts get only the background string.
        if (layout == 2
                || layout == 4) {
            childJo = adjustBackgroundJson(repo, url, br, layout);
        } else {
            childJo = JSONObject.create().put("background", br.toString());
        }
        if(ninePointImage) {
            // The insets are sent as image pixels, without scaling, so the client can draw the
            // nine slices itself.
            JSONObject ninePointJo = JSONObject.create();
            ninePointJo.put("left", this.ninePoint[0]);
            ninePointJo.put("top", this.ninePoint[1]);
            ninePointJo.put("right", this.ninePoint[2]);
            ninePointJo.put("bottom",this.ninePoint[3]);
            childJo.put("ninePoint", ninePointJo);
        }
        return childJo;
    }

    private String createImageURL(Repository repo) {
        // A registered display-mode processor takes over URL creation; otherwise the repository
        // checks the image out under the key "image".
        BackgroundImageDisplayModeProcessor imageDisplayModeProcessor = StableFactory.getMarkedInstanceObjectFromClass("BackgroundImageDisplayModeProcessor", BackgroundImageDisplayModeProcessor.class);
        if(imageDisplayModeProcessor != null) {
            return imageDisplayModeProcessor.changeDisplayMode(repo, getFineImage(), "image");
        }
        return repo.checkoutObject(getFineImage(), "image");
    }

    private JSONObject adjustBackgroundJson(Repository repo, String url, StringBuffer br, int layout) throws JSONException {
        JSONObject childJo = JSONObject.create();
        // 低版本IE用滤镜加载图片
        if (repo.getBrowser().isLowIEVersion()) {
            childJo.put("type", layout);
            childJo.put("url", url);
            childJo.put("background", br.toString());
            childJo.put("background-repeat", "no-repeat");
            childJo.put("background-image", "none");
            childJo.put("filter", "progid:DXImageTransform.Microsoft.AlphaImageLoader(src='" + url + "',sizingMethod='scale')");
        } else {
            childJo.put("background", br.toString());
            // Layout 2 stretches the image to fill both dimensions; layout 4 fits the whole image
            // and centers it.
            switch (layout) {
                case 2:
                    childJo.put("background-size", "100% 100%");
                    childJo.put("image-rendering", "-webkit-optimize-contrast");
                    break;
                case 4:
                    childJo.put("background-size", "contain");
                    childJo.put("background-position", "center");
                    break;
                default:
                    break;
            }
        }
        return childJo;
    }

    private static String createImageLayoutDescription(int layout) {
        // When a plugin returns a non-empty description, it replaces the built-in keywords for
        // that layout.
        ExtraClassManagerProvider extra = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
        if (extra != null) {
            ImageLayoutDescriptionProcessor processor = (ImageLayoutDescriptionProcessor) extra.getSingle("ImageLayoutDescriptionProcessor");
            if (processor != null) {
                String description = processor.getCustomLayoutDescription(layout);
                if (StringUtils.isNotEmpty(description)) {
                    return description;
                }
            }
        }
        // Layouts 1 and 2 both center the image, 3 and 4 only turn off repeating, and unknown
        // layouts add nothing.
        switch (layout) {
            case 0:
                return "repeat";
            case 1:
                return "no-repeat center";
            case 2:
                return "no-repeat center";
            case 3:
            case 4:
                return "no-repeat";
            default:
                return "";
        }
    }

    /**
     * @param repo   仓库
     * @param width  区域宽度
     * @param height 区域高度
     * @return json配置
     * @throws JSONException
     */
    @Override
    public JSONObject createJSONConfig(Repository repo, int width, int height) throws JSONException {
        // 重计算,有可能区域大小改变
        layoutDidChange(width, height);
        // layoutDidChange stores the resolved layout in layout4Draw, so this call also changes
        // what later paints use.
        return createJSONConfig(repo, getLayout4Draw());
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        // Must follow the order of writeObject: default fields, then the suffix, then the image
        // wrapper.
        in.defaultReadObject();

        String suffix = in.readUTF();
        Object imgObj = in.readObject();
        // Only an ImageSerializable restores the image. Otherwise image stays null, and so does
        // ninePatch, because transient fields are not initialized on deserialization;
        // initNinePatchIfNotExists handles that case.
        if(imgObj instanceof ImageSerializable) {
            this.setImage(ImageWithSuffix.build(((ImageSerializable)imgObj).getImage(), suffix));
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();

        // Writes "png" as the suffix when there is no image.
        String suffix = image == null ? "png" : this.image.getFormat();

        out.writeUTF(suffix);
        // A missing image is replaced by a 1x1 placeholder, so the stream always holds an image; a
        // deserialized copy of an imageless background therefore comes back with a 1x1 image.
        Image imgObj = getSeriableTarget(this.image);
        out.writeObject(new ImageSerializable(imgObj, suffix));
    }

    private Image getSeriableTarget(ImageWithSuffix image) {
        if (image == null || image.getImage() == null) {
            return new BufferedImage(1, 1,  BufferedImage.TYPE_INT_ARGB);
        }
        return image.getImage();
    }
}
