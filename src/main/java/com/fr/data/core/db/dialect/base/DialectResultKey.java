package com.fr.data.core.db.dialect.base;

import com.fr.data.core.db.dialect.Dialect;

/**
 * A piece of database work whose form may differ between dialects: it takes a parameter and gives
 * a result.
 */
public abstract class DialectResultKey<P, R> {

    public abstract R execute(P param, Dialect dialect);
}
