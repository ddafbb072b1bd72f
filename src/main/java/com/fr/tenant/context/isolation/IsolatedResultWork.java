package com.fr.tenant.context.isolation;

/**
 * Work with a result, done while a given tenant is current.
 */
public interface IsolatedResultWork<T> {

    T doWork() throws Exception;
}
