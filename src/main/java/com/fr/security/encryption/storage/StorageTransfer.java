/*
 * Contract for encrypting and decrypting stored strings, with or without an explicit secret key,
 * and for reading or setting the current storage encryption mode and its keys; StorageEncryptors
 * implements it.
 */
package com.fr.security.encryption.storage;

import com.fr.security.encryption.mode.EncryptionMode;
import com.fr.security.encryption.storage.keys.SecurityKeys;
import com.fr.workspace.base.WorkspaceAPI;

@WorkspaceAPI(description = "Fine-Core_Workspace_Description_Of_Storage_Transfer")
public interface StorageTransfer {

    String encrypt(String source);
    
    String decrypt(String passwd);
    
    String encrypt(String source, String secretKey);
    
    String decrypt(String passwd, String secretKey);
    
    void setCurrentEncryptionMode(EncryptionMode mode);
    
    EncryptionMode getCurrentEncryptionMode();
    
    SecurityKeys getCurrentSecurityKeys();
}
