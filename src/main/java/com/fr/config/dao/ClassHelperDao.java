package com.fr.config.dao;

import com.fr.config.entity.ClassHelper;

import java.util.List;

/**
 * Reads and writes the classes of the objects kept in configurations (table fine_conf_classname).
 */
public interface ClassHelperDao {

    /**
     * @return the class record stored under the id, or null
     */
    ClassHelper select(String id);

    /**
     * Stores the record, replacing the one with the same id.
     */
    boolean saveOrUpdate(ClassHelper classHelper);

    /**
     * @return the records whose ids start with the prefix
     */
    List<ClassHelper> find(String prefix);

    /**
     * @return whether a record was removed
     */
    boolean delete(String id);

    /**
     * Removes the records whose ids start with the prefix.
     *
     * @return whether any was removed
     */
    boolean deletePrefix(String prefix);
}
