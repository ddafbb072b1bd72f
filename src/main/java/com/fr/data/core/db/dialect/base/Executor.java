package com.fr.data.core.db.dialect.base;

/**
 * Marks a {@link DialectResultKey} that does its work itself, in the same form for every dialect.
 */
public interface Executor {
}
