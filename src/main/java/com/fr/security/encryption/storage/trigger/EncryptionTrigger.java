/*
 * Base for modules whose stored ciphertexts must be re-encrypted when the storage encryption mode
 * changes. start runs before, then upgrades each scene's original ciphertext from the old mode to
 * the new one through StorageEncryptors. It runs after only if no upgrade failed with non-empty
 * message text.
 */
package com.fr.security.encryption.storage.trigger;

import com.fr.security.encryption.mode.EncryptionMode;
import com.fr.security.encryption.storage.StorageEncryptors;
import com.fr.stable.StringUtils;

import java.util.List;

public abstract class EncryptionTrigger {
    /**
     * 获取替换密钥的场景
     *
     * @return
     */
    abstract public List<EncryptionScene> getEncryptionSceneList();

    /**
     * 替换之前的处理
     */
    public void before() throws Exception {
    }

    /**
     * 替换之后的处理
     */
    public void after() throws Exception {
    }

    /**
     * 操作失败对应的日志类型
     *
     * @return
     */
    abstract public String errorLogInfo();

    /**
     * 触发加密方法替换逻辑
     *
     * @param oldEncryption
     * @param newEncryption
     */
    protected void start(EncryptionMode oldEncryption, EncryptionMode newEncryption) throws Exception {
        // 预处理方法，替换过程中有些数据需要处理
        before();

        // Collects the message of each failed upgrade so one bad scene does not stop the rest. The
        // messages are joined with no separator, and a null message appends the text null.
        StringBuilder stringBuilder = new StringBuilder();
        // 遍历需要更换的密钥
        for (EncryptionScene encryptionScene : getEncryptionSceneList()) {
            String oldCipherText = encryptionScene.getOriginCipherText();
            String newCipherText = "";
            try {
                newCipherText = ((StorageEncryptors) StorageEncryptors.getInstance()).upgrade(oldCipherText, oldEncryption, newEncryption);
            } catch (Exception e) {
                stringBuilder.append(e.getMessage());
            }
            // An empty result leaves the scene without a new ciphertext instead of overwriting it.
            if (StringUtils.isNotEmpty(newCipherText)) {
                encryptionScene.setNewCipherText(newCipherText);
            }
        }
        // Throwing here skips after, but scenes upgraded earlier in the loop keep their new
        // ciphertext.
        if (StringUtils.isNotEmpty(stringBuilder.toString())) {
            throw new Exception(stringBuilder.toString());
        }

        // 后处理方法
        after();
    }
}
