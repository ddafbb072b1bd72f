package com.fr.common.annotations;

import com.fr.common.annotations.constant.CompatibleType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type whose form must stay compatible with earlier versions in the given respect.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Compatible {

    CompatibleType type();
}
