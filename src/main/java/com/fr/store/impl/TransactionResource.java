package com.fr.store.impl;

import com.fr.store.impl.accessor.api.FineStore;
import com.fr.store.impl.accessor.api.FineStoreTransaction;

/**
 * What a callback of StoreTemplate.executeFindWhenTransaction gets: a connection for reads and a
 * transaction for the writes, which runs when the callback returns.
 */
public class TransactionResource {

    private final FineStore client;
    private final FineStore transactionStore;
    private FineStoreTransaction transaction;

    TransactionResource(FineStore client, FineStore transactionStore) {
        this.client = client;
        this.transactionStore = transactionStore;
    }

    /**
     * The transaction sits on a connection of its own, since a connection in MULTI only queues.
     */
    public FineStoreTransaction getTransaction() {
        if (transaction == null) {
            transaction = transactionStore.multi();
        }
        return transaction;
    }

    public FineStore getClient() {
        return client;
    }

    FineStoreTransaction getStartedTransaction() {
        return transaction;
    }
}
