package com.fr.config;

/**
 * A set of settings kept in FineDB.
 */
public interface Configuration {

    /**
     * @return the first part of the stored ids of the settings, as in "NameSpace.setting"
     */
    String getNameSpace();
}
