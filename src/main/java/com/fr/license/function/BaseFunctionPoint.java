package com.fr.license.function;

import com.fr.license.exception.RegistEditionException;
import com.fr.regist.FunctionPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A function point by marker and locale key. Every point built is kept in a registry by marker
 * (a later point with the same marker replaces the earlier one).
 * <p>
 * Whether a point is supported is decided by the licence. This build holds no licence, so no
 * point is supported.
 */
public class BaseFunctionPoint implements FunctionPoint {

    private static final Map<Integer, FunctionPoint> REGISTRY = new TreeMap<>();

    private final int marker;
    private final String localeKey;

    public BaseFunctionPoint(int marker, String localeKey) {
        this.marker = marker;
        this.localeKey = localeKey;
        synchronized (REGISTRY) {
            REGISTRY.put(marker, this);
        }
    }

    /**
     * All points built so far, by marker.
     */
    public static List<FunctionPoint> values() {
        synchronized (REGISTRY) {
            return new ArrayList<>(REGISTRY.values());
        }
    }

    @Override
    public int getMarker() {
        return marker;
    }

    @Override
    public String getLocaleKey() {
        return localeKey;
    }

    /**
     * No licence is present, so the function is not granted.
     */
    @Override
    public boolean isSupport() {
        return false;
    }

    @Override
    public void checkSupport() throws RegistEditionException {
        if (!isSupport()) {
            throw new RegistEditionException(this);
        }
    }

    @Override
    public String toString() {
        return localeKey + "(" + marker + ")";
    }
}
