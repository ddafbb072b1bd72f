package com.fr.config;

import com.fr.config.holder.impl.ObjectIO;

/**
 * A configuration whose settings are its holder fields ({@code Conf}): each is stored under
 * "SimpleClassName.identifier". The instance to use comes from
 * {@link ConfigContext#getConfigInstance(Class)}, which binds the holders to the stored values.
 */
public abstract class DefaultConfiguration implements Configuration, Cloneable {

    @Override
    public String getNameSpace() {
        return getClass().getSimpleName();
    }

    /**
     * Called once, when {@link ConfigContext} has made the instance; fills in settings that are
     * worked out rather than given.
     */
    public void initialize() {
    }

    /**
     * A copy whose holders keep their current values in memory, apart from the stored ones.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        DefaultConfiguration copy = (DefaultConfiguration) super.clone();
        ObjectIO.cloneHolders(copy);
        return copy;
    }
}
