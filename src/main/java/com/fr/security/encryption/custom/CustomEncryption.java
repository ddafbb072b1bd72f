package com.fr.security.encryption.custom;

/**
 * 自定义加解密接口
 */
public interface CustomEncryption {

    /**
     * 加密
     * @param source 源字符串
     * @return 加密字符串
     */
    String encrypt(String source) throws Exception;

    /**
     * 加密 例如AES RSA等
     * @param source 源字符串
     * @param key 密钥
     * @return 加密字符串
     */
    String encrypt(String source, String key) throws Exception;

    /**
     * 解密
     * @param source 源字符串
     * @return 解密字符串
     */
    String decrypt(String source) throws Exception;

    /**
     * 解密
     * @param source 源字符串
     * @param key 密钥
     * @return 解密字符串
     */
    String decrypt(String source, String key) throws Exception;
}
