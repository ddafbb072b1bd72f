package com.fr.security.encryption.storage.keys;

/**
 * 密钥类接口
 */
public interface SecurityKeys {
    /**
     * 加载完种子文件:
     * 1.更新临时密钥对,去读取当前填入的密钥对
     * 2.读取是否开启默认密钥
     * 3.更新默认密钥对
     */
    void init();

    /**
     * 恢复默认配置，系统用默认密钥
     * 1.去读取当前填入的密钥对
     * 2.清理现用密钥对
     * 3.更新默认密钥对
     */
    void reset();

    /**
     * 获取对称加密加密key
     */
    String getEncodeKey();

    /**
     * 获取对称解密解密key
     */
    String getDecodeKey();

    /**
     * 获取对称加密默认key
     */
    String getDefaultEncodeKey();

    /**
     * 获取对称解密默认key
     */
    String getDefaultDecodeKey();
}
