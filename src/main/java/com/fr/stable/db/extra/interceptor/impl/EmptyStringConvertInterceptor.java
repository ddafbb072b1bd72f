package com.fr.stable.db.extra.interceptor.impl;

import org.hibernate.CallbackException;
import org.hibernate.type.StringType;
import org.hibernate.type.Type;

import java.io.Serializable;

/**
 * For Oracle, which stores an empty string as NULL: string properties read back as null are
 * given to the entity as empty strings.
 */
public class EmptyStringConvertInterceptor extends EmptyDBInterceptor {

    public static final EmptyStringConvertInterceptor INSTANCE = new EmptyStringConvertInterceptor();

    private EmptyStringConvertInterceptor() {
    }

    @Override
    public boolean onLoad(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) throws CallbackException {
        boolean changed = false;
        for (int i = 0; i < state.length; i++) {
            if (state[i] == null && types[i] instanceof StringType) {
                state[i] = "";
                changed = true;
            }
        }
        return changed;
    }
}
