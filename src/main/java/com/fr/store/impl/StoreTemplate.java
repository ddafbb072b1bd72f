package com.fr.store.impl;

import com.fr.store.access.AccessActionCallback;
import com.fr.store.access.ResourceHolder;
import com.fr.store.impl.accessor.FineStorePool;
import com.fr.store.impl.accessor.api.FineStore;
import com.fr.store.impl.accessor.api.FineStoreTransaction;

/**
 * Runs callbacks on connections borrowed from FineStorePool and gives the connections back.
 */
public class StoreTemplate {

    private static final StoreTemplate INSTANCE = new StoreTemplate();

    public static StoreTemplate getInstance() {
        return INSTANCE;
    }

    /**
     * The callback gets a FineStore.
     */
    public <T> T execute(AccessActionCallback<T> callback) {
        final FineStore store = FineStorePool.getInstance().getResource();
        try {
            return callback.doInServer(holder(store));
        } finally {
            store.close();
        }
    }

    /**
     * The callback gets a FineStoreTransaction; its writes run together when it returns, and none
     * of them when it throws.
     */
    public <T> T executeWithTransaction(AccessActionCallback<T> callback) {
        FineStore store = FineStorePool.getInstance().getResource();
        try {
            FineStoreTransaction transaction = store.multi();
            T result;
            try {
                result = callback.doInServer(holder(transaction));
            } catch (RuntimeException e) {
                transaction.discard();
                throw e;
            }
            transaction.exec();
            return result;
        } finally {
            store.close();
        }
    }

    /**
     * The callback gets a TransactionResource: it reads through the client and writes through the
     * transaction, which runs when it returns.
     */
    public <T> T executeFindWhenTransaction(AccessActionCallback<T> callback) {
        FineStore client = FineStorePool.getInstance().getResource();
        FineStore transactionStore = null;
        try {
            transactionStore = FineStorePool.getInstance().getResource();
            TransactionResource resource = new TransactionResource(client, transactionStore);
            T result;
            try {
                result = callback.doInServer(holder(resource));
            } catch (RuntimeException e) {
                if (resource.getStartedTransaction() != null) {
                    resource.getStartedTransaction().discard();
                }
                throw e;
            }
            if (resource.getStartedTransaction() != null) {
                resource.getStartedTransaction().exec();
            }
            return result;
        } finally {
            if (transactionStore != null) {
                transactionStore.close();
            }
            client.close();
        }
    }

    /**
     * Closes the connections of the current store.
     */
    public void close() {
        FineStorePool.getInstance().destroy();
    }

    private static ResourceHolder holder(final Object resource) {
        return new ResourceHolder() {
            @Override
            public Object getResource() {
                return resource;
            }
        };
    }
}
