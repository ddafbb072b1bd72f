/*
 * Declares one mapping from a non-null Browser to a non-null Browser, plus its XML tag and API
 * level.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Selectable;
import com.fr.web.Browser;

import org.jetbrains.annotations.NotNull;

/**
 * 浏览器处理器
 * 针对不同的浏览器，进行不同的属性设置
 */
public interface BrowserTransformer extends Selectable {

    String XML_TAG = "BrowserTransformer";

    int CURRENT_LEVEL = 1;

    @NotNull
    Browser transform(@NotNull Browser browser);
}
