package com.fr.config.utils;

import com.fr.config.holder.impl.ObjectIO;

/**
 * The base of the objects that configurations keep as values, each holding its settings in its
 * own holder fields. Kept in a configuration, the object's holders are bound to its stored path;
 * made with {@code new}, they hold their values in memory.
 */
public class UniqueKey implements Cloneable {

    /**
     * A copy whose holders keep their current values in memory, apart from the stored ones.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        UniqueKey copy = (UniqueKey) super.clone();
        ObjectIO.cloneHolders(copy);
        return copy;
    }
}
