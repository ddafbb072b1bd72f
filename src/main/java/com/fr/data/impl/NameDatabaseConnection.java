package com.fr.data.impl;

import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.stable.AssistUtils;
import com.fr.stable.NameReference;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A connection named in {@link DatasourceManager}, looked up each time it is used.
 */
public class NameDatabaseConnection implements Connection, NameReference {

    private static final long serialVersionUID = 1L;

    private String name;

    public NameDatabaseConnection() {
    }

    public NameDatabaseConnection(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * @return the named connection
     * @throws IllegalStateException when there is none of that name
     */
    private Connection target() {
        Connection connection = DatasourceManager.getProviderInstance().getConnection(name);
        if (connection == null) {
            throw new IllegalStateException("No connection named " + name);
        }
        return connection;
    }

    @Override
    public java.sql.Connection createConnection() throws Exception {
        return target().createConnection();
    }

    @Override
    public String getDriver() {
        Connection connection = DatasourceManager.getProviderInstance().getConnection(name);
        return connection == null ? null : connection.getDriver();
    }

    @Override
    public int getFetchSize() {
        Connection connection = DatasourceManager.getProviderInstance().getConnection(name);
        return connection == null ? -1 : connection.getFetchSize();
    }

    @Override
    public String getOriginalCharsetName() {
        Connection connection = DatasourceManager.getProviderInstance().getConnection(name);
        return connection == null ? null : connection.getOriginalCharsetName();
    }

    @Override
    public String getNewCharsetName() {
        Connection connection = DatasourceManager.getProviderInstance().getConnection(name);
        return connection == null ? null : connection.getNewCharsetName();
    }

    @Override
    public String feature() {
        return target().feature();
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "DatabaseName".equals(reader.getTagName())) {
            name = reader.getElementValue();
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DatabaseName").textNode(name).end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NameDatabaseConnection && ComparatorUtils.equals(name, ((NameDatabaseConnection) obj).name);
    }

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(name);
    }

    @Override
    public String toString() {
        return "[" + name + "]";
    }
}
