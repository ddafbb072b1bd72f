package com.fr.data.core.db;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * The bytes of a binary column value, read as text in the charset it is given.
 */
public class BinaryObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final byte[] bytes;
    private String charsetName;

    public BinaryObject(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    /**
     * The bytes as text in the charset set, or in the platform's when none is.
     */
    @Override
    public String toString() {
        if (bytes == null) {
            return StringUtils.EMPTY;
        }
        if (StringUtils.isNotBlank(charsetName)) {
            try {
                return new String(bytes, charsetName);
            } catch (UnsupportedEncodingException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return new String(bytes);
    }
}
