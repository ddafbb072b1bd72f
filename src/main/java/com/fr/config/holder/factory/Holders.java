package com.fr.config.holder.factory;

import com.fr.config.holder.Conf;
import com.fr.config.holder.impl.SimConf;

/**
 * Makes the holders that configurations keep their settings in.
 */
public class Holders {

    /**
     * A holder of a simple value, answering the default until it is set.
     */
    public static <T> Conf<T> simple(T defaultValue) {
        return new SimConf<T>(defaultValue);
    }
}
