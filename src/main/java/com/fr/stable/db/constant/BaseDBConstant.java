package com.fr.stable.db.constant;

import com.fr.module.BaseStableKey;

/**
 * Keys of the configuration database.
 */
public class BaseDBConstant {

    /**
     * The entity classes whose tables the configuration database holds.
     */
    public static final BaseStableKey<Class> BASE_ENTITY_KEY = new BaseStableKey<Class>() {
    };

    private BaseDBConstant() {
    }
}
