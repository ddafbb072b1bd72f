package com.fr.store.access;

/**
 * Work done with a borrowed resource; the template that runs it opens and releases the resource.
 *
 * @param <T> the result type
 */
public interface AccessActionCallback<T> {

    /**
     * @param holder gives the resource
     * @return the result handed back by the template
     */
    T doInServer(ResourceHolder holder);
}
