/*
 * Callback run on each object a graph walk reaches; returning true stops the walk from descending
 * into that object.
 */
package com.fr.invoke;

public interface ClassAction {

    boolean doSomething(Class<?> clazz, Object o);
}
