/*
 * Gives the custom encryption wrappers a shared way to build a CustomEncryption from a configured
 * class name by reflection. Each subclass reports through isOpenCustomEncryption whether its
 * loaded instance can be used.
 */
package com.fr.security.encryption.custom;

import com.fr.invoke.ClassFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

public abstract class AbstractCustomEncryption {

    /**
     * 是否开启自定义加解密
     * @return
     */
    protected abstract boolean isOpenCustomEncryption();

    /**
     * 根据加解密类名加载对应加解密实例
     * 实际处理类需要实现CustomEncryption接口
     * @param className
     * @return
     */
    public CustomEncryption getInstanceByName(String className) {
        if (StringUtils.isEmpty(className)) {
            return null;
        }
        // The cast sits inside the try, so a class that does not implement CustomEncryption is
        // logged and turned into null, like any other loading failure.
        try {
            return (CustomEncryption) ClassFactory.getInstance().classForName(className).newInstance();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("Failed to load custom encryption class");
            return null;
        }
    }
}
