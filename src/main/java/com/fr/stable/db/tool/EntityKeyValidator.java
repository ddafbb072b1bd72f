package com.fr.stable.db.tool;

import com.fr.module.StableKeyValidator;

/**
 * Checks each class added as a database entity with {@link EntityChecker}.
 */
public class EntityKeyValidator implements StableKeyValidator<Class> {

    @Override
    public void validate(Class value) {
        EntityChecker.check(new Class[]{value});
    }
}
