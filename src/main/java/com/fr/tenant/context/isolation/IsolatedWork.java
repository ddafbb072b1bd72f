package com.fr.tenant.context.isolation;

/**
 * Work done while a given tenant is current.
 */
public interface IsolatedWork {

    void doWork();
}
