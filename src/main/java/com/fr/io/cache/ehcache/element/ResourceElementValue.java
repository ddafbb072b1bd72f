/*
 * Holds a resource's bytes together with their MD5 digest for storage in the cache. The digest is
 * computed once at construction and drives equality, hashing and toString, so two values with the
 * same content compare equal whatever their identity. Stream input is read fully into bytes before
 * hashing.
 */
package com.fr.io.cache.ehcache.element;

import com.fr.io.utils.MD5Calculator;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.stable.ArrayUtils;
import com.fr.stable.AssistUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;

public class ResourceElementValue implements Serializable {
    private static final long serialVersionUID = 5771617168095841689L;

    private final byte[] data;
    private final String MD5;

    public static final ResourceElementValue EMPTY_VALUE = new ResourceElementValue("".getBytes());

    public static ResourceElementValue create(InputStream data) {
        return new ResourceElementValue(data);
    }

    public static ResourceElementValue create(byte[] data) {
        return new ResourceElementValue(data);
    }

    private ResourceElementValue(byte[] data) {
        // Null input is stored as an empty array, so data is never null and a digest is always
        // computed.
        this.data = data == null ? ArrayUtils.EMPTY_BYTE_ARRAY : data;
        MD5 = MD5Calculator.calculateMD5(this.data);
    }

    private ResourceElementValue(InputStream data) {
        this(ResourceIOUtils.inputStream2Bytes(data));
    }

    /**
     * Empty data yields null, not an empty stream, so callers must check for null.
     */
    public InputStream getStream() {
        if (ArrayUtils.isNotEmpty(data)) {
            return new ByteArrayInputStream(data);
        }

        return null;
    }

    public String getMD5() {
        return MD5;
    }

    /**
     * The array is returned as stored, not copied; changing it would leave MD5 describing the old
     * content.
     */
    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return MD5;
    }

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(MD5);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ResourceElementValue) {
            return AssistUtils.equals(MD5, ((ResourceElementValue) obj).MD5);
        }

        return false;
    }

    /**
     * True when this value's digest equals the digest of EMPTY_VALUE.
     */
    public boolean isEmpty() {
        return equals(EMPTY_VALUE);
    }
}
