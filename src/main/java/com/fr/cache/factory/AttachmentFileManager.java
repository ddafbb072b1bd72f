package com.fr.cache.factory;

import com.fr.cache.AttachmentFileBase;
import com.fr.cache.concept.AttachmentFileProvider;
import com.fr.cache.constants.AttachmentConstants;
import com.fr.cache.type.AttachmentScope;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * The attachment files in the workspace, under {@link AttachmentConstants#DEFAULT_REPO}: a file
 * of a scope is named after the scope ("holder_...") and lives in the folder of that scope.
 */
public class AttachmentFileManager implements AttachmentFileProvider {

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
        AttachmentScope current = scope == null ? AttachmentScope.DEFAULT : scope;
        return current.getValue() + "_" + UUID.randomUUID().toString().replace("-", StringUtils.EMPTY);
    }

    /**
     * Writes the stream to a file of that name (a new name of the scope when null).
     */
    @Override
    public AttachmentFileBase createFile(String fileName, InputStream is, AttachmentScope attachmentScope) {
        String name = StringUtils.isEmpty(fileName) ? nameFactory(attachmentScope) : fileName;
        AttachmentFileBase file = new AttachmentFileBase(null, name);
        ResourceIOUtils.write(StableUtils.pathJoin(file.getRepository(), file.getFileName()), is);
        return file;
    }

    @Override
    public boolean deleteFile(String repo, String fileName) {
        return ResourceIOUtils.delete(StableUtils.pathJoin(repo, fileName));
    }

    @Override
    public void copyFile(String repo, String destRepo, String fileName) {
        try {
            ResourceIOUtils.copy(StableUtils.pathJoin(repo, fileName), StableUtils.pathJoin(destRepo, fileName));
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public InputStream getFile(String repo, String fileName) {
        return ResourceIOUtils.read(StableUtils.pathJoin(repo, fileName));
    }

    @Override
    public boolean exist(String repo, String fileName) {
        return ResourceIOUtils.exist(StableUtils.pathJoin(repo, fileName));
    }

    @Override
    public long getLength(String repo, String fileName) {
        return ResourceIOUtils.getLength(StableUtils.pathJoin(repo, fileName));
    }

    @Override
    public String getRepo() {
        return AttachmentConstants.DEFAULT_REPO;
    }

    /**
     * Deletes every attachment file, of every scope.
     */
    public void deleteAllAttachmentFiles() {
        ResourceIOUtils.delete(AttachmentConstants.DEFAULT_REPO);
    }
}
