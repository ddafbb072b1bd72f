package com.fr.cache;

import com.fr.cache.constants.AttachmentConstants;
import com.fr.cache.type.AttachmentScope;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.stable.StableUtils;

import java.io.InputStream;
import java.io.Serializable;

/**
 * The file of an attachment: a file name in a folder of the workspace. A file name that starts
 * with a scope's value and "_" (such as "holder_...") lives in the folder of that scope under
 * {@link AttachmentConstants#DEFAULT_REPO}; other names live in that folder itself.
 */
public class AttachmentFileBase implements Serializable {

    private static final long serialVersionUID = 5207036651385215379L;

    private String repository;
    private String fileName;

    /**
     * @param repository the folder, or null to derive it from the file name
     */
    public AttachmentFileBase(String repository, String fileName) {
        this.fileName = fileName;
        this.repository = repository == null ? repositoryOf(fileName) : repository;
    }

    private static String repositoryOf(String fileName) {
        if (fileName != null) {
            for (AttachmentScope scope : AttachmentScope.values()) {
                if (fileName.startsWith(scope.getValue() + "_")) {
                    return StableUtils.pathJoin(AttachmentConstants.DEFAULT_REPO, scope.getValue());
                }
            }
        }
        return AttachmentConstants.DEFAULT_REPO;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Sets the file name; the folder follows from it.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
        this.repository = repositoryOf(fileName);
    }

    public String getRepository() {
        return repository;
    }

    private String getPath() {
        return StableUtils.pathJoin(repository, fileName);
    }

    /**
     * The content of the file; empty when it is missing.
     */
    public byte[] getBytes() {
        return ResourceIOUtils.readBytes(getPath());
    }

    /**
     * A stream on the file, or null when it cannot be read.
     */
    public InputStream getInput() {
        return ResourceIOUtils.read(getPath());
    }

    public void removeFile() {
        ResourceIOUtils.delete(getPath());
    }

    /**
     * When the file was last written; 0 when it is missing.
     */
    public long getCreateTime() {
        return ResourceIOUtils.lastModified(getPath());
    }
}
