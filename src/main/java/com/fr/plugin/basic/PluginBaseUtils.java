package com.fr.plugin.basic;

import com.fr.general.CommonIOUtils;

import java.io.InputStream;

/**
 * Helpers of the plugin loading.
 */
public class PluginBaseUtils {

    private PluginBaseUtils() {
    }

    /**
     * All the bytes of the stream, which is closed afterwards; a null stream gives none.
     */
    public static byte[] inputStream2Bytes(InputStream in) {
        return CommonIOUtils.inputStream2Bytes(in);
    }
}
