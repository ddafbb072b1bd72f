package com.fr.intelli.pretreatment;

/**
 * A pretreatment result that is built from its stored text.
 */
public interface ConvertAbleResult<T> {

    T convert(String string);
}
