/*
 * Looks up the StorageTransfer registered in the current WorkContext, optionally passing an
 * ExceptionHandler, and falls back to StorageEncryptors when the lookup returns null.
 */
package com.fr.security.encryption;

import com.fr.rpc.ExceptionHandler;
import com.fr.security.encryption.storage.StorageEncryptors;
import com.fr.security.encryption.storage.StorageTransfer;
import com.fr.workspace.WorkContext;

/**
 * 对应WorkContext的StorageTransfer实现中取出一个StorageTransfer
 */
public class EncryptionTransferFactory {

    /**
     * 获取StorageTransfer
     */
    public static StorageTransfer getStorageTransfer() {
        return getStorageTransferWithHandler(null);
    }

    /**
     * 按照注入的ExceptionHandler获取StorageTransfer
     */
    public static StorageTransfer getStorageTransferWithHandler(ExceptionHandler exceptionHandler) {
        StorageTransfer storageTransfer;
        // A null handler selects the one-argument WorkContext lookup; any other handler goes to
        // the two-argument overload.
        if(exceptionHandler == null) {
            storageTransfer = WorkContext.getCurrent().get(StorageTransfer.class);
        } else {
            storageTransfer = WorkContext.getCurrent().get(StorageTransfer.class, exceptionHandler);
        }
        // The fallback is a new StorageEncryptors on each call, so callers never receive null.
        return storageTransfer == null ? new StorageEncryptors() : storageTransfer;
    }
}
