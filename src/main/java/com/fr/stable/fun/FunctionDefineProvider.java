package com.fr.stable.fun;

/**
 * Defines a formula function in a plugin. The plugin declares it under the tag {@link #MARK_STRING}
 * with the attributes "name", "description" and "class" (the implementing class).
 */
public interface FunctionDefineProvider {

    String MARK_STRING = "FunctionDefineProvider";
}
