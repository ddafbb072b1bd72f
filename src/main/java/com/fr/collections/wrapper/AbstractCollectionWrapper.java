package com.fr.collections.wrapper;

import com.fr.collections.api.FineCollectionObject;

/**
 * Holds the real collection object t of the current backend. When the backend changes the client
 * wrapper asks the new backend for the object of the same name (and parameters) and sets it here,
 * so callers keep using the same wrapper.
 *
 * @param <T> the interface the wrapper implements
 */
public abstract class AbstractCollectionWrapper<T> implements FineCollectionObject {

    protected volatile T t;

    private final Class<? extends FineCollectionObject> interfaceType;

    private final Object collectionParams;

    public AbstractCollectionWrapper(T t, Class<? extends FineCollectionObject> interfaceType) {
        this(t, interfaceType, null);
    }

    /**
     * @param params the argument besides the name that the client method took to build t, passed
     *               again when t is built anew
     */
    public AbstractCollectionWrapper(T t, Class<? extends FineCollectionObject> interfaceType, Object params) {
        this.t = t;
        this.interfaceType = interfaceType;
        this.collectionParams = params;
    }

    public Object getCollectionParams() {
        return collectionParams;
    }

    public Class<? extends FineCollectionObject> getInterfaceType() {
        return interfaceType;
    }

    /**
     * Replaces the real object, after the hook {@link #beforeSetRealObj()}.
     */
    @SuppressWarnings("unchecked")
    public void setRealCollectionObj(FineCollectionObject realObj) {
        beforeSetRealObj();
        this.t = (T) realObj;
    }

    /**
     * Runs before the real object is replaced or its backend destroyed; does nothing by default.
     */
    public void beforeSetRealObj() {
    }
}
