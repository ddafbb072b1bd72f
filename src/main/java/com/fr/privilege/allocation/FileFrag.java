package com.fr.privilege.allocation;

import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * One file or folder that a grant of an {@link Allocation} applies to, by its path under the
 * templates folder. Written as {@code <FileFrag path="..."/>}.
 */
public class FileFrag implements XMLable {

    public static final String XML_TAG = "FileFrag";

    private String path = StringUtils.EMPTY;

    public FileFrag() {
    }

    public FileFrag(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            this.path = reader.getAttrAsString("path", StringUtils.EMPTY);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("path", path).end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FileFrag && ComparatorUtils.equals(((FileFrag) obj).path, path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public String toString() {
        return path;
    }
}
