/*
 * Groups everything a title carries: background, position, description and XML persistence from
 * the parent interfaces, plus the text, font, background opacity and an inset image with padding
 * and placement relative to the text.
 */
package com.fr.general.act;

import com.fr.data.act.Describer;
import com.fr.general.Background;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLable;

/**
 * 标题接口
 */
public interface TitlePacker extends BackgroundPacker, PositionPacker, Describer, XMLable {

    /**
     * The text is typed as Object, so callers may store any value here, not only a String.
     */
    Object getTextObject();

    void setTextObject(Object o);

    FRFont getFrFont();

    void setFrFont(FRFont font);

    float getBackgroundOpacity();

    void setBackgroundOpacity(float alpha);

    int getInsetImagePadding();

    void setInsetImagePadding(int inset);

    Background getInsetImage();

    void setInsetImage(Background backgroundInset);

    /**
     * Left and right placement are two independent flags rather than one choice.
     */
    boolean isInsetRelativeTextLeft();

    void setInsetRelativeTextLeft(boolean relative);

    boolean isInsetRelativeTextRight();

    void setInsetRelativeTextRight(boolean relative);
}
