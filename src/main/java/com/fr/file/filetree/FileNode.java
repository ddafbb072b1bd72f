/*
 * Represents one entry of a template tree: a file or folder identified by its environment-relative
 * path, with an optional lock holder and user ID. The name and parent are derived from envPath on
 * demand rather than stored. XML support covers envPath, the directory flag, lock and userID as
 * attributes of a Node element. The page, write and design counters travel only through getters
 * and setters and Java serialization.
 */
package com.fr.file.filetree;

import com.fr.common.annotations.Compatible;
import com.fr.common.annotations.constant.CompatibleType;
import com.fr.general.ComparatorUtils;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * 模板树的节点.
 */
@Compatible(type = CompatibleType.SERIALIZED)
public class FileNode implements XMLReadable, Serializable, Cloneable {

    /**
     * The class is marked as serialization-compatible, so this value must stay fixed for
     * previously serialized nodes to deserialize.
     */
    private static final long serialVersionUID = 8922260797337669103L;
    protected boolean isDirectory;
    protected String envPath;
    /**
     * The user who holds the lock. Null means unlocked, and toString and writeXML both rely on
     * that null check.
     */
    protected String lock;
    protected String userID;
    /**
     * Plain counters with no logic here; they default to 0 and are excluded from equals and from
     * the XML form.
     */
    private long page;
    private long write;
    private long design;

    /**
     * 空的构造函数.
     */
    public FileNode() {
    }

    /**
     * 根据envPath和isDirectory构造一个节点
     *
     * @param envPath      环境相对路径
     * @param isDirectory 是否是文件夹
     */
    public FileNode(String envPath, boolean isDirectory) {
        this.envPath = envPath;
        this.isDirectory = isDirectory;
    }

    /**
     * 返回节点锁定的用户ID
     *
     * @return 用户ID
     */
    public String getUserID() {
        return userID;
    }

    /**
     * 设置节点锁定的用户ID
     *
     * @param userID 用户ID
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * 返回节点名.
     *
     * @return 节点名
     */
    public String getName() {
        return ResourceIOUtils.getName(envPath);
    }

    /**
     * 判断是否是某文件后缀名的文件
     *
     * @param fileType 文件后缀名
     * @return 是否是这种文件类型
     */
    public boolean isFileType(String fileType) {
        // Only the name is lowercased, so fileType must be given in lowercase to match. For
        // example, "Sales.CPT" matches ".cpt" but not ".CPT".
        return getName().toLowerCase().endsWith(fileType);
    }

    /**
     * 判断是否是文件夹.
     *
     * @return 若是文件夹则返回true, 否则返回false
     */
    public boolean isDirectory() {
        return isDirectory;
    }

    /**
     * 设置节点是否是文件夹.
     *
     * @param isDirectory 是否是文件夹
     */
    public void setDirectory(boolean isDirectory) {
        this.isDirectory = isDirectory;
    }

    /**
     * 得到pathName绝对路径
     *
     * @return 绝对路径
     */
    public String getEnvPath() {
        return envPath;
    }

    /**
     * 设置pathName绝对路径
     *
     * @param envPath pathName绝对路径
     */
    public void setEnvPath(String envPath) {
        this.envPath = envPath;
    }

    /**
     * 返回节点锁定的用户名.
     *
     * @return 节点锁定的用户名
     */
    public String getLock() {
        return lock;
    }

    /**
     * 设置节点锁定的用户名.
     *
     * @param lock 节点锁定的用户名
     */
    public void setLock(String lock) {
        this.lock = lock;
    }

    /**
     * 返回父节点的路径
     *
     * @return 父节点路径
     */
    public String getParent() {
        return ResourceIOUtils.getParent(envPath);
    }

    /**
     * 判断两个节点是否相等. 两个节点相等当且仅当他们的envPath和是否是文件夹相等, 锁定用户也相等
     *
     * @param obj 要比较的对象
     * @return 若两个对象相等则返回true, 否则返回false
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FileNode)) {
            return false;
        }

        // Equality depends on the directory flag, envPath and lock. Nodes that differ only in
        // userID or the page/write/design counters compare equal.
        return ((FileNode) obj).isDirectory == this.isDirectory
                && ComparatorUtils.equals(((FileNode) obj).envPath, this.envPath)
                && ComparatorUtils.equals(((FileNode) obj).lock, this.lock);
    }

    /**
     * 从xml中读节点.
     *
     * @param reader XML的读取器
     */
    public void readXML(XMLableReader reader) {
        // Reads attributes only. A missing isDir resets the flag to false, while a missing
        // envPath, lock or userID leaves the current value untouched instead of clearing it.
        if (reader.isAttr()) {
            this.setDirectory(reader.getAttrAsBoolean("isDir", false));

            String envPath;
            if ((envPath = reader.getAttrAsString("envPath", null)) != null) {
                this.setEnvPath(envPath);
            }
            String lock;
            if ((lock = reader.getAttrAsString("lock", null)) != null) {
                this.setLock(lock);
            }
            String userID;
            if ((userID = reader.getAttrAsString("userID", null)) != null) {
                this.setUserID(userID);
            }
        }
    }

    /**
     * 将节点xml化.
     *
     * @param writer XML输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        // envPath is always written, but lock and userID are written only when non-null. A round
        // trip through readXML therefore keeps an absent lock absent.
        writer.startTAG("Node")
                .attr("isDir", this.isDirectory())
                .attr("envPath", this.getEnvPath());
        if (this.getLock() != null) {
            writer.attr("lock", this.getLock());
        }
        if (this.getUserID() != null) {
            writer.attr("userID", this.getUserID());
        }
        writer.end();
    }


    /**
     * 节点的字符串.
     *
     * @return 节点名称, 若被锁定则显示被哪个用户锁定.
     */
    @Override
    public String toString() {
        String ret = this.getName();
        if (lock != null) {
            // For example, a node at "reports/a.cpt" locked by "user1" prints as "a.cpt(locked by
            // user1)".
            return ret + "(locked by " + lock + ")";
        } else {
            return ret;
        }
    }

    public long getPage() {
        return page;
    }

    public void setPage(long page) {
        this.page = page;
    }

    public long getWrite() {
        return write;
    }

    public void setWrite(long write) {
        this.write = write;
    }

    public long getDesign() {
        return design;
    }

    public void setDesign(long design) {
        this.design = design;
    }
}
