package com.fr.cache.factory;

import com.fr.cache.AttachmentFileBase;
import com.fr.cache.type.AttachmentScope;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.stable.StableUtils;

import java.io.InputStream;
import java.util.UUID;

/**
 * Makes the files of attachments in the workspace. A new file is named after its scope
 * ("holder_…"), so it lies in the folder of that scope.
 */
public class AttachmentFileManager {

    private static final AttachmentFileManager MANAGER = new AttachmentFileManager();

    private AttachmentFileManager() {
    }

    public static AttachmentFileManager getManager() {
        return MANAGER;
    }

    /**
     * A new file name of the scope: its value, "_" and a random id.
     */
    public String nameFactory(AttachmentScope scope) {
        AttachmentScope s = scope == null ? AttachmentScope.DEFAULT : scope;
        return s.getValue() + "_" + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Writes the content to a file named by the id, or by a new name of the scope when the id is
     * null.
     */
    public AttachmentFileBase createFile(String id, InputStream content, AttachmentScope scope) {
        AttachmentFileBase file = new AttachmentFileBase(null, id == null ? nameFactory(scope) : id);
        ResourceIOUtils.write(StableUtils.pathJoin(file.getRepository(), file.getFileName()), content);
        return file;
    }
}
