/*
 * Implements lock primitives on the store: acquiring writes a key only if it is absent, and
 * releasing deletes it. Both go through the StoreTemplate singleton, which hands a callback a
 * resource holder. Acquisition uses a plain store resource and release uses a transaction.
 */
package com.fr.store.impl.redis;

import com.fr.plugin.transform.FunctionRecorder;
import org.apache.commons.lang3.SerializationUtils;
import com.fr.store.access.AccessActionCallback;
import com.fr.store.access.ResourceHolder;
import com.fr.store.impl.AbstractLock;
import com.fr.store.impl.StoreTemplate;
import com.fr.store.impl.accessor.api.FineStore;
import com.fr.store.impl.accessor.api.FineStoreTransaction;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

@FunctionRecorder
public class RedisLock extends AbstractLock {
    @Override
    public boolean setIfNotExist(final String namespace, final String key, final Object value) {
        // Delegates with a timeout of 0.
        return setIfNotExist(namespace, key, value, 0);
    }

    private boolean setIfNotExist(final String namespace, final String key, final Object value, final long timeout) {
        boolean result = StoreTemplate.getInstance().execute(new AccessActionCallback<Boolean>() {
            @Override
            public Boolean doInServer(ResourceHolder resourceHolder) {
                FineStore store = (FineStore) resourceHolder.getResource();
                // The value is Java-serialized to bytes; a value that is not Serializable fails
                // the cast with ClassCastException.
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                SerializationUtils.serialize((Serializable) value, output);
                // Key bytes use the platform default charset. A setnx result above 0 means this
                // call created the key and so holds the lock.
                return store.setnx(key.getBytes(), output.toByteArray()) > 0L;
            }
        });
        return result;
    }

    @Override
    public boolean deleteLock(final String namespace, final String key) {
        boolean result = StoreTemplate.getInstance().executeWithTransaction(new AccessActionCallback<Boolean>() {
            @Override
            public Boolean doInServer(ResourceHolder resourceHolder) {
                FineStoreTransaction transaction = (FineStoreTransaction) resourceHolder.getResource();
                // Any failure of the delete is rethrown unchecked with a state-service message.
                // Otherwise true is returned whether or not the key existed.
                try {
                    transaction.del(key.getBytes());
                } catch (Exception e) {
                    throw new RuntimeException("[StateService] redis del failed", e);
                }
                return true;
            }
        });
        return result;
    }
}
