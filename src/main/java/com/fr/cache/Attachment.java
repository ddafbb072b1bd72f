/*
 * Holds one attachment's id, type, file name, optional pixel size and scope, together with the
 * file object that stores its content, and reads, streams, deletes or locates that content through
 * that object. Constructors without a scope use AttachmentScope.DEFAULT, and those without a size
 * set width and height to 0. toConfig and toJSONString write only type, id and file name, so size
 * and scope are not carried in that JSON. getPath and exist use the file object's current
 * repository and name, which getBytes may change.
 */
package com.fr.cache;

import com.fr.cache.concept.FineAttachment;
import com.fr.cache.exception.AttachmentException;
import com.fr.cache.type.AttachmentScope;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;

import java.io.InputStream;

/**
 *保存单个附件相关信息
 */
public class Attachment implements FineAttachment {
    private static final long serialVersionUID = -7473236027008758695L;
    // 单个附件相关信息，附件唯一标识、附件类型、附件名称、附件文件
    // 附件文件判断是临时缓存文件还是持久化文件
    // 附加属性：附件的宽高
    public static final String ID = "attach_id";
    public static final String TYPE = "attach_type";
    public static final String NAME = "filename";
    private String id;
    private String type;
    private String filename;
    private int    width;
    private int    height;
    /**
     * Holds the stored content; the read, delete, stream, time and path methods all dereference it
     * without a check, so it must be non-null before any of them is called.
     */
    private AttachmentFileBase attachmentFile;
    private AttachmentScope scope;

    public Attachment(String id, String type, String filename, AttachmentFileBase attachmentFile, int width, int height, AttachmentScope scope) {
        this.id = id;
        this.type = type;
        this.filename = filename;
        this.width = width;
        this.height = height;
        this.attachmentFile = attachmentFile;
        this.scope = scope;
    }

    public Attachment(String id, String type, String filename, AttachmentFileBase attachmentFile, int width, int height) {
        this.id = id;
        this.type = type;
        this.filename = filename;
        this.width = width;
        this.height = height;
        this.attachmentFile = attachmentFile;
        this.scope = AttachmentScope.DEFAULT;
    }

    public Attachment(String id, String type, String filename, AttachmentFileBase attachmentFile, AttachmentScope scope) {
        this(id, type, filename, attachmentFile, 0, 0, scope);
    }

    public Attachment(String id, String type, String filename, AttachmentFileBase attachmentFile) {
        this(id, type, filename, attachmentFile, 0, 0, AttachmentScope.DEFAULT);
    }

    @Override
    public String getID() {
        return this.id;
    }

    @Override
    public String getType() {
        return this.type;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    @Override
    public String getFilename() {
        return filename;
    }

    @Override
    public void setFilename(String filename) {
        this.filename = filename;
    }


    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            bytes = attachmentFile.getBytes();
            // When the first read gives null or an empty array, the file object is renamed to the
            // attachment id and read again, so content stored under the id is found.
            if (bytes == null || bytes.length == 0) {
                attachmentFile.setFileName(id);
                bytes = attachmentFile.getBytes();
            }
        } catch (Exception e) {
            // A failure is wrapped, logged and not rethrown; the caller gets whatever was read
            // before it, which may be null or empty.
            AttachmentException attachmentException = new AttachmentException(
                "Attachment getBytes error " + e.getMessage(), e);
            FineLoggerFactory.getLogger().error(attachmentException.getMessage(), attachmentException);
        }
        return bytes;
    }

    public void remove() {
        attachmentFile.removeFile();
    }


    public InputStream getInputStream() {
        return attachmentFile.getInput();
    }


    public JSONObject toConfig() {
        return new JSONObject().put(TYPE, getType())
                .put(ID, getID())
                .put(NAME, getFilename());

    }

    @Override
    public AttachmentScope getAttachmentScope(){
        return this.scope;
    }

    @Override
    public long getCreateTime() {
        return attachmentFile.getCreateTime();
    }

    public String getPath() {
        // After a retry in getBytes the file name is the id, so this path and exist depend on
        // whether getBytes ran first.
        return StableUtils.pathJoin(attachmentFile.getRepository(), attachmentFile.getFileName());
    }

    @Override
    public boolean exist() {
        return ResourceIOUtils.exist(getPath());
    }

    public String toJSONString(){
        return this.toConfig().toString();
    }
}
