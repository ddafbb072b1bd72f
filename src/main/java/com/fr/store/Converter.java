package com.fr.store;

/**
 * Gives the aliases a value is saved under.
 *
 * @param <U> the kind of value
 */
public interface Converter<U> {

    String[] createAlias(Object value);
}
