package com.fr.data.core.datasource;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataSource;
import com.fr.stable.AssistUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A resource at a URL that a file data set reads.
 */
public class URLDataSource implements DataSource {

    private static final long serialVersionUID = 1L;

    private String url;

    public URLDataSource() {
    }

    public URLDataSource(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "URLAttr".equals(reader.getTagName())) {
            url = reader.getAttrAsString("url", null);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("URLAttr").attr("url", url).end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof URLDataSource && ComparatorUtils.equals(url, ((URLDataSource) obj).url);
    }

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(url);
    }
}
