/*
 * Keeps the modules that must re-encrypt their data when the storage encryption mode changes, and
 * drives them all in one pass. update calls start on each registered trigger in registration order
 * and records a line for every failure without stopping. It then returns the collected failures as
 * one text and empties the record.
 */
package com.fr.security.encryption.storage.trigger;

import com.fr.log.FineLoggerFactory;
import com.fr.security.encryption.mode.EncryptionMode;
import com.fr.stable.collections.CollectionUtils;

import java.util.LinkedList;
import java.util.List;

public class EncryptionTriggerManager {
    private List<EncryptionTrigger> encryptionTriggerList = new LinkedList<EncryptionTrigger>();
    private List<String> exceptionInfoList = new LinkedList<String>();
    private static EncryptionTriggerManager instance = null;

    private EncryptionTriggerManager() {
    }

    public static EncryptionTriggerManager getInstance() {
        if (instance == null) {
            synchronized (EncryptionTriggerManager.class) {
                if (instance == null) {
                    instance = new EncryptionTriggerManager();
                }
            }
        }
        return instance;
    }

    /**
     * 需要替换密钥的模块注册该类
     *
     * @param encryptionTrigger
     */
    public void register(EncryptionTrigger encryptionTrigger) {
        // Null triggers are ignored, and a trigger registered twice runs twice.
        if (encryptionTrigger != null) {
            encryptionTriggerList.add(encryptionTrigger);
        }
    }

    public String update(EncryptionMode oldEncryption, EncryptionMode newEncryption) {
        for (EncryptionTrigger encryptionTrigger : encryptionTriggerList) {
            try {
                encryptionTrigger.start(oldEncryption, newEncryption);
            } catch (Exception e) {
                StringBuilder stringBuilder = new StringBuilder();
                // The entry reads as the class's toString (the word class followed by its name), a
                // space, the trigger's error label, and then the exception message appended with
                // no separator.
                stringBuilder.append(encryptionTrigger.getClass()).append(" ").append(encryptionTrigger.errorLogInfo());
                exceptionInfoList.add(stringBuilder.append(e.getMessage()).toString());
                FineLoggerFactory.getLogger().error("Password replacement failed, failure location:" + encryptionTrigger.getClass().getName());
            }
        }
        return getExceptionInfo();
    }


    /**
     * Returns the internal list itself, so changes made by callers affect later updates.
     */
    public List<EncryptionTrigger> getEncryptionTriggerList() {
        return encryptionTriggerList;
    }

    /**
     * Returns null when nothing failed. Otherwise each entry ends with CRLF and the list is
     * cleared, so a second call returns null until new failures are recorded.
     */
    public String getExceptionInfo() {
        if (CollectionUtils.isEmpty(exceptionInfoList)) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        exceptionInfoList.forEach(item->stringBuilder.append(item + "\r\n"));
        clear();
        return stringBuilder.toString();
    }

    public void clear(){
        exceptionInfoList.clear();
    }
}
