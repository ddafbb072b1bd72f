package com.fr.store;

/**
 * Told the name of its service, which is the table it keeps its entries in.
 */
public interface ServiceNameAware {

    void setServiceName(String serviceName);
}
