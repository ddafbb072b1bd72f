package com.fr.config.dao.impl;

import com.fr.config.dao.EntityDao;
import com.fr.config.entity.Entity;

/**
 * Reads and writes the stored settings straight in FineDB.
 */
public class HibernateEntityDao extends AbstractHibernateDao<Entity> implements EntityDao {

    public HibernateEntityDao() {
        super(Entity.class);
    }
}
