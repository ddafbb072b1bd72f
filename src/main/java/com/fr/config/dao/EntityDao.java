package com.fr.config.dao;

import com.fr.config.entity.Entity;

import java.util.List;

/**
 * Reads and writes the stored settings of the configurations (table fine_conf_entity).
 */
public interface EntityDao {

    /**
     * @return the setting stored under the id, or null
     */
    Entity select(String id);

    /**
     * Stores the setting, replacing the one with the same id.
     */
    boolean saveOrUpdate(Entity entity);

    /**
     * @return the settings whose ids start with the prefix
     */
    List<Entity> find(String prefix);

    /**
     * @return whether a setting was removed
     */
    boolean delete(String id);

    /**
     * Removes the settings whose ids start with the prefix.
     *
     * @return whether any was removed
     */
    boolean deletePrefix(String prefix);
}
