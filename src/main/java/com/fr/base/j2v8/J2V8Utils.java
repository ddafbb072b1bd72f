package com.fr.base.j2v8;

import com.eclipsesource.v8.V8;

/**
 * Whether the V8 engine (J2V8) runs here: its native library exists for linux x86-64 only.
 */
public class J2V8Utils {

    /**
     * True only where the native library loaded.
     */
    public static final boolean SUPPORT_J2V8 = loads();

    private J2V8Utils() {
    }

    private static boolean loads() {
        try {
            V8.createV8Runtime().release(true);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
