/*
 * Describes the border settings of a widget or element: color, corner radius, alpha, type, size
 * and style as plain ints and floats, plus an image border with its own opacity, each exposed as a
 * getter and setter pair.
 */
package com.fr.general.act;

import com.fr.common.annotations.Open;
import com.fr.general.Background;

import java.awt.Color;

/**
 * 控件/元素样式接口
 */
@Open
public interface BorderStylePacker {

    /**
     * 边框颜色
     */
    Color getColor();

    void setColor(Color color);

    /**
     * 边框圆角
     */
    int getBorderRadius();

    void setBorderRadius(int borderRadius);

    /**
     * 透明度
     */
    float getAlpha();

    void setAlpha(float alpha);

    /**
     * 边框类型
     */
    int getType();

    void setType(int type);

    /**
     * 边框尺寸
     */
    int getBorder();

    void setBorder(int border);

    /**
     * 边框样式
     */
    int getBorderStyle();

    /**
     * Despite the parameter name, this sets the value read by getBorderStyle, not by getBorder.
     */
    void setBorderStyle(int border);

    /**
     * 图片边框--图片
     */
    void setBorderImage(Background image);

    Background getBorderImage();

    /**
     * 图片边框--透明度
     */
    void setBorderImageOpacity(float opacity);

    float getBorderImageOpacity();
}
