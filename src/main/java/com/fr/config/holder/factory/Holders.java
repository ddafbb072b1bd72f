package com.fr.config.holder.factory;

import com.fr.config.holder.Conf;
import com.fr.config.holder.impl.ColConf;
import com.fr.config.holder.impl.MapConf;
import com.fr.config.holder.impl.ObjConf;
import com.fr.config.holder.impl.ObjectColConf;
import com.fr.config.holder.impl.ObjectMapConf;
import com.fr.config.holder.impl.SimConf;

import java.util.Collection;
import java.util.Map;

/**
 * Makes the holders that configurations keep their settings in. Each answers its default until a
 * value is set (or, bound, stored).
 */
public class Holders {

    /**
     * A holder of a simple value: string, number, boolean or enum.
     */
    public static <T> Conf<T> simple(T defaultValue) {
        return new SimConf<T>(defaultValue);
    }

    /**
     * A holder of an object kept through its own holder fields (or its simple fields).
     */
    public static <T> Conf<T> obj(T defaultValue, Class<T> type) {
        return new ObjConf<T>(defaultValue);
    }

    /**
     * A holder of a map of simple keys and values.
     */
    public static <K, V> MapConf<Map<K, V>> map(Map<K, V> defaultValue, Class<K> keyType, Class<V> valueType) {
        return new MapConf<Map<K, V>>(defaultValue, keyType, valueType);
    }

    /**
     * A holder of a map from simple keys to objects.
     */
    public static <K, V> ObjectMapConf<Map<K, V>> objMap(Map<K, V> defaultValue, Class<K> keyType, Class<V> valueType) {
        return new ObjectMapConf<Map<K, V>>(defaultValue, keyType, valueType);
    }

    /**
     * A holder of a collection of simple values.
     */
    public static <T> ColConf<Collection<T>> collection(Collection<T> defaultValue, Class<T> type) {
        return new ColConf<Collection<T>>(defaultValue, type);
    }

    /**
     * A holder of a collection of objects.
     */
    public static <T> ObjectColConf<Collection<T>> objCollection(Collection<T> defaultValue, Class<T> type) {
        return new ObjectColConf<Collection<T>>(defaultValue, type);
    }
}
