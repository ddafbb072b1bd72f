package com.fr.config.activator;

import com.fr.config.entity.ClassHelper;
import com.fr.config.entity.Entity;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.stable.db.constant.BaseDBConstant;

/**
 * Registers the tables of the configuration settings with FineDB, before it starts. Once FineDB
 * runs with them, configurations read and store their settings there.
 */
public class ConfigurationActivator extends Activator implements Prepare {

    @Override
    public void prepare() {
        addMutable(BaseDBConstant.BASE_ENTITY_KEY, Entity.class, ClassHelper.class);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
