package com.fr.io.config;

import com.fr.config.utils.UniqueKey;
import com.fr.io.base.provider.Updatable;

import java.io.Serializable;

/**
 * The connection settings of a repository, kept in its profile through holder fields.
 */
public abstract class RepositoryConfig extends UniqueKey implements Serializable, Cloneable, Updatable {

    private static final long serialVersionUID = 1L;

    /**
     * A copy whose holders keep their current values apart from the stored ones.
     */
    @Override
    public RepositoryConfig clone() throws CloneNotSupportedException {
        return (RepositoryConfig) super.clone();
    }
}
