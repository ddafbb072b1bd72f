/*
 * Holds the title settings of a form widget and moves them between formats: the text (plain or a
 * formula), font, position, background with its opacity, and an optional inset image with its
 * padding and side flags. writeXML produces a WidgetTitle element that readXML consumes one child
 * tag at a time. mixinJSON turns the same state into the JSON sent to the page, choosing the
 * background encoding by device type. dealFormula and modFormulaString both work on the text
 * object, and clone, equals and as copy or compare every field.
 */
package com.fr.form.ui;

import com.fr.base.BaseFormula;
import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.base.background.BackgroundUtils;
import com.fr.base.background.ImageBackground;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.ImageWithSuffix;
import com.fr.general.act.TitlePacker;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Dimension;

/**
 * 表单标题
 */
public class WidgetTitle implements TitlePacker, XMLable {
    public static final String XML_TAG = "WidgetTitle";
    public static final String TITLE_NAME_INDEX = "Title_";

    public static final float DEFAULT_ALPHA = 1.0F;
    public static final int DEFAULT_INSET_PADDING = 10;
    public static final boolean DEFAULT_INSET_LEFT = true;
    public static final boolean DEFAULT_INSET_RIGHT = true;
    /**
     * May be a plain value or a BaseFormula. clone, dealFormula and modFormulaString treat it as
     * an opaque object and hand it to helpers.
     */
    private Object text;
    private FRFont frFont;
    /**
     * Stored and serialized as a bare int with 0 as default; no range is enforced here.
     */
    private int position = 0;
    // 标题背景 和背景透明度
    private Background background;
    /**
     * Output to JSON and XML only alongside a non-null background, so its value is lost in XML
     * when background is null.
     */
    private float backgroundOpacity = DEFAULT_ALPHA;
    /**
     * Set through XML, setInsetImage or as, but mixinJSON only emits it when it is an
     * ImageBackground that carries an image.
     */
    private Background insetImage;
    private int insetImagePadding = DEFAULT_INSET_PADDING;
    private boolean insetRelativeTextLeft = DEFAULT_INSET_LEFT;
    private boolean insetRelativeTextRight = DEFAULT_INSET_RIGHT;


    /**
     * The default title gets the default font and a localized placeholder text.
     */
    public WidgetTitle() {
        this.frFont = FRContext.getDefaultValues().getFRFont();
        this.text = InterProviderFactory.getProvider().getLocText("Fine-Engine_Base_New_Title");
    }

    /**
     * Unlike the no-arg constructor, this leaves frFont null, so the JSON and XML output omit the
     * font.
     */
    public WidgetTitle(Object text) {
        this.text = text;
    }

    @Override
    public Object getTextObject() {
        return text;
    }

    @Override
    public void setTextObject(Object text) {
        this.text = text;
    }

    /**
     * 设置标题位置
     *
     * @param pos
     */
    @Override
    public void setPosition(int pos) {
        this.position = pos;
    }

    /**
     * 获取标题位置
     *
     * @return 位置值
     */
    @Override
    public int getPosition() {
        return this.position;

    }


    /**
     * 返回字形
     */
    @Override
    public FRFont getFrFont() {
        return this.frFont;
    }


    /**
     * 设置字形
     *
     * @param font 字形
     */
    @Override
    public void setFrFont(FRFont font) {
        this.frFont = font;
    }

    /**
     * 获取标题背景
     *
     * @return 背景
     */
    @Override
    public Background getBackground() {
        return background;
    }

    /**
     * 设置标题背景
     *
     * @param background 背景
     */
    @Override
    public void setBackground(Background background) {
        this.background = background;
    }

    /**
     * 背景透明度
     *
     * @return 透明度
     */
    @Override
    public float getBackgroundOpacity() {
        return backgroundOpacity;
    }

    /**
     * 设置透明度
     *
     * @param opacity 透明度值
     */
    @Override
    public void setBackgroundOpacity(float opacity) {
        this.backgroundOpacity = opacity;
    }

    /**
     * 获取图片和文字内容的边距
     *
     * @return 边距
     */
    @Override
    public int getInsetImagePadding() {
        return insetImagePadding;
    }

    /**
     * 设置图片和文字内容的边距
     *
     * @param insetImagePadding 边距
     */
    @Override
    public void setInsetImagePadding(int insetImagePadding) {
        this.insetImagePadding = insetImagePadding;
    }

    /**
     * 获取内嵌插入图片
     *
     * @return 图片
     */
    @Override
    public Background getInsetImage() {
        return insetImage;
    }

    /**
     * 设置内嵌插入图片
     *
     * @param insetImage 图片
     */
    @Override
    public void setInsetImage(Background insetImage) {
        this.insetImage = insetImage;
    }

    @Override
    public boolean isInsetRelativeTextLeft() {
        return insetRelativeTextLeft;
    }

    @Override
    public void setInsetRelativeTextLeft(boolean insetRelativeTextLeft) {
        this.insetRelativeTextLeft = insetRelativeTextLeft;
    }

    @Override
    public boolean isInsetRelativeTextRight() {
        return insetRelativeTextRight;
    }

    @Override
    public void setInsetRelativeTextRight(boolean insetRelativeTextRight) {
        this.insetRelativeTextRight = insetRelativeTextRight;
    }

    /**
     * 公式数据处理
     *
     * @param calculator
     */
    public void dealFormula(Calculator calculator) {
        // Formula evaluation is delegated entirely to Utils with the text object. No field here is
        // reassigned, so any result must come through the object itself.
        Utils.dealFormulaValue(this.text, calculator);//处理公式
    }

    /**
     * 公式数据处理
     *
     * @param mcr
     */
    public void modFormulaString(MOD_COLUMN_ROW mcr) {
        // Hands the text object to the column/row modifier, as when cell references shift after
        // rows or columns are inserted.
        mcr.mod_object(this.text);
    }

    /**
     * 构造出标题的JSON
     *
     * @param repo       资源
     * @param provider   算子
     * @param jsonObject 结果
     */
    @Override
    public void mixinJSON(Repository repo, CalculatorProvider provider, JSONObject jsonObject) {
        // text is put as-is, so a formula that dealFormula has not processed is passed through in
        // its unevaluated form.
        jsonObject.put("text", text);

        jsonObject.put("position", position);

        if (frFont != null) {
            jsonObject.put("frFont", frFont.toJSONObject());
        }
        if (background != null) {
            // Mobile devices get the background rendered against a fixed 160×160 size. Other
            // devices use BackgroundUtils' generic encoding.
            if (repo.getDevice().isMobile()) {
                jsonObject.put("widgetBackground", background.toJSONObject(repo, new Dimension(160, 160)));
            } else {
                jsonObject.put("widgetBackground",
                        BackgroundUtils.jsonBackground(background, repo));
            }

            // Opacity is put only together with a background, mirroring writeXML.
            jsonObject.put("widgetOpacity", backgroundOpacity);
        }

        if (insetImage instanceof ImageBackground) {
            ImageWithSuffix imageWithSuffix = ((ImageBackground) insetImage).getImageWithSuffix();
            if (imageWithSuffix != null) {
                JSONObject imageJo = new JSONObject();

                // The image is registered with the repository under the "image" key, and what is
                // put in the JSON is the result that checkoutObject returns, not the image object.
                imageJo.put("image", repo.checkoutObject(imageWithSuffix.getFineImage(), "image"));
                imageJo.put("padding", insetImagePadding);
                imageJo.put("insetRelativeTextLeft", insetRelativeTextLeft);
                imageJo.put("insetRelativeTextRight", insetRelativeTextRight);

                jsonObject.put("inset", imageJo);
            }
        }
    }

    /**
     * 克隆.
     *
     * @return
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone gives a shallow copy. The font, a formula text and the inset image are then
        // cloned so that edits to the copy do not reach the original. background and a non-formula
        // text stay shared with the original.
        WidgetTitle title = (WidgetTitle) super.clone();
        if (this.frFont != null) {
            title.frFont = (FRFont) frFont.clone();
        }
        if (this.text instanceof BaseFormula) {
            title.text = ((BaseFormula) this.text).clone();
        }
        if (insetImage != null) {
            title.insetImage = (Background) insetImage.clone();
        }
        return title;
    }

    /**
     * 读取的方法
     *
     * @param reader xml读取流
     */
    @Override
    public void readXML(XMLableReader reader) {
        // Called once per child element. A tag that is not recognized leaves the state unchanged,
        // so fields keep their defaults or constructor values when their tag is missing.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if ("O".equals(tagName)) {
                this.text = GeneralXMLTools.readObject(reader);
            } else if ("FRFont".equals(reader.getTagName())) {
                this.frFont = BaseXMLUtils.readFRFont(reader);
            } else if ("Position".equals(tagName)) {
                this.position = reader.getAttrAsInt("pos", 0);
            } else if ("Background".equals(tagName)) {
                this.background = BaseXMLUtils.readBackground(reader);
            } else if ("BackgroundOpacity".equals(tagName)) {
                this.setBackgroundOpacity(reader.getAttrAsFloat("opacity", DEFAULT_ALPHA));
            } else if ("InsetImage".equals(tagName)) {
                // The padding and side flags are read as attributes of the InsetImage element, and
                // the image is then read from that same element.
                insetImagePadding = reader.getAttrAsInt("padding", DEFAULT_INSET_PADDING);
                insetRelativeTextLeft = reader.getAttrAsBoolean("insetRelativeTextLeft", DEFAULT_INSET_LEFT);
                insetRelativeTextRight = reader.getAttrAsBoolean("insetRelativeTextRight", DEFAULT_INSET_RIGHT);
                insetImage = BaseXMLUtils.readBackground(reader);
            }
        }
    }

    /**
     * 写入
     *
     * @param writer
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        // Child order is text, font, Position, the background group, then InsetImage. readXML
        // matches by tag name, so it does not depend on this order.
        writer.startTAG(XML_TAG);
        if (text != null) {
            GeneralXMLTools.writeObject(writer, text);
        }
        if (this.getFrFont() != null) {
            BaseXMLUtils.writeFRFont(writer, this.getFrFont());
        }
        // Position is always written, even when it is the default 0.
        writer.startTAG("Position");
        writer.attr("pos", position);
        writer.end();

        if (background != null) {
            BaseXMLUtils.writeBackground(writer, background);
            // The opacity element is written only with a background, so a title with no background
            // and a custom opacity reads back as DEFAULT_ALPHA.
            writer.startTAG("BackgroundOpacity").attr("opacity", backgroundOpacity).end();
        }

        if (insetImage != null) {
            writer.startTAG("InsetImage").attr("padding", insetImagePadding).attr("insetRelativeTextLeft", insetRelativeTextLeft)
                    .attr("insetRelativeTextRight", insetRelativeTextRight);
            // The image writes its own attributes onto the already open InsetImage element, which
            // readBackground later reads back from the same element.
            insetImage.writeAdditionalAttr(writer);
            writer.end(); //close InsetImage
        }

        writer.end();
    }


    /**
     * 是否相同。
     */
    @Override
    public boolean equals(Object obj) {
        // Every stored field takes part. Primitives are boxed and compared through
        // ComparatorUtils, and text, font, background and inset image are compared by
        // ComparatorUtils rather than by identity.
        return obj instanceof WidgetTitle
                && ComparatorUtils.equals(((WidgetTitle) obj).getTextObject(), this.text)
                && ComparatorUtils.equals(((WidgetTitle) obj).getFrFont(), this.frFont)
                && ((WidgetTitle) obj).getPosition() == this.position
                && ComparatorUtils.equals(((WidgetTitle) obj).getBackground(), this.background)
                && ComparatorUtils.equals(((WidgetTitle) obj).getBackgroundOpacity(), this.backgroundOpacity)
                && ComparatorUtils.equals(((WidgetTitle) obj).getInsetImage(), this.insetImage)
                && ComparatorUtils.equals(((WidgetTitle) obj).getInsetImagePadding(), this.insetImagePadding)
                && ComparatorUtils.equals(((WidgetTitle) obj).isInsetRelativeTextLeft(), this.insetRelativeTextLeft)
                && ComparatorUtils.equals(((WidgetTitle) obj).isInsetRelativeTextRight(), this.insetRelativeTextRight);
    }

    /**
     * 传入一个TitlePacker作为数据块
     *
     * @param packer
     * @return
     */
    public static WidgetTitle as(TitlePacker packer) {
        // Starting from the no-arg constructor only supplies temporary defaults: every property,
        // including the font and text, is overwritten with the packer's value, even when that
        // value is null.
        WidgetTitle widgetTitle = new WidgetTitle();

        widgetTitle.setTextObject(packer.getTextObject());
        widgetTitle.setFrFont(packer.getFrFont());
        widgetTitle.setBackground(packer.getBackground());
        widgetTitle.setBackgroundOpacity(packer.getBackgroundOpacity());
        widgetTitle.setInsetImage(packer.getInsetImage());
        widgetTitle.setInsetImagePadding(packer.getInsetImagePadding());
        widgetTitle.setInsetRelativeTextLeft(packer.isInsetRelativeTextLeft());
        widgetTitle.setInsetRelativeTextRight(packer.isInsetRelativeTextRight());

        widgetTitle.setPosition(packer.getPosition());

        return widgetTitle;
    }

}
