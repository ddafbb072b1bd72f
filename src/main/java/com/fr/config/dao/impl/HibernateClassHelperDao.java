package com.fr.config.dao.impl;

import com.fr.config.dao.ClassHelperDao;
import com.fr.config.entity.ClassHelper;

/**
 * Reads and writes the stored class records straight in FineDB.
 */
public class HibernateClassHelperDao extends AbstractHibernateDao<ClassHelper> implements ClassHelperDao {

    public HibernateClassHelperDao() {
        super(ClassHelper.class);
    }
}
