/*
 * Contract for a serializable, cloneable, XML-backed provider that can reset its preferred style
 * by name and build the real style object.
 */
package com.fr.config.predefined;

import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLable;

import java.io.Serializable;

public interface PredefinedNameStyleProvider<T> extends Serializable, FCloneable, XMLable {

    /**
     * @param styleName 指定样式名
     * 重新指定默认样式
     */
    void resetPreferenceStyle(String styleName);

    /**
     * @return 创建真实的配置信息
     */
    T createRealStyle();

    /**
     * @return 是否使用预定义样式。
     */
    boolean usePredefinedStyle();
}
