package com.fr.data.core.datasource;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataSource;
import com.fr.stable.AssistUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A file, by its path (absolute, or relative to the workspace), that a file data set reads.
 */
public class FileDataSource implements DataSource {

    private static final long serialVersionUID = 1L;

    private String filePath;

    public FileDataSource() {
    }

    public FileDataSource(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "FileAttr".equals(reader.getTagName())) {
            filePath = reader.getAttrAsString("filePath", null);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("FileAttr").attr("filePath", filePath).end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FileDataSource && ComparatorUtils.equals(filePath, ((FileDataSource) obj).filePath);
    }

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(filePath);
    }
}
