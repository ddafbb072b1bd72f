package com.fr.collections.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a client method that hands out a collection object. After a backend switch the wrapper
 * client looks the method up by this mark and its return type to fetch the new real object.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CollectionObject {
}
