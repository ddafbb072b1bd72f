package com.fr.data.impl;

import com.fr.general.ComparatorUtils;
import com.fr.stable.AssistUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.DriverManager;

/**
 * A database reached through a JDBC driver, a URL, a user and a password.
 */
public class JDBCDatabaseConnection implements Connection {

    private static final long serialVersionUID = 1L;

    private String driver;
    private String url;
    private String user;
    private String password;
    private int fetchSize = -1;
    private String originalCharsetName;
    private String newCharsetName;

    public JDBCDatabaseConnection() {
    }

    public JDBCDatabaseConnection(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    @Override
    public java.sql.Connection createConnection() throws Exception {
        if (StringUtils.isNotEmpty(driver)) {
            Class.forName(driver);
        }
        return DriverManager.getConnection(url, user, password);
    }

    @Override
    public String getDriver() {
        return driver;
    }

    public String getURL() {
        return url;
    }

    public String getUser() {
        return user;
    }

    @Override
    public int getFetchSize() {
        return fetchSize;
    }

    public void setFetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
    }

    @Override
    public String getOriginalCharsetName() {
        return originalCharsetName;
    }

    public void setOriginalCharsetName(String originalCharsetName) {
        this.originalCharsetName = originalCharsetName;
    }

    @Override
    public String getNewCharsetName() {
        return newCharsetName;
    }

    public void setNewCharsetName(String newCharsetName) {
        this.newCharsetName = newCharsetName;
    }

    @Override
    public String feature() {
        return "[" + driver + "][" + url + "][" + user + "]";
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "DatabaseAttr".equals(reader.getTagName())) {
            driver = reader.getAttrAsString("driver", null);
            url = reader.getAttrAsString("url", null);
            user = reader.getAttrAsString("user", null);
            password = reader.getAttrAsString("password", null);
            fetchSize = reader.getAttrAsInt("fetchSize", -1);
            originalCharsetName = reader.getAttrAsString("originalCharsetName", null);
            newCharsetName = reader.getAttrAsString("newCharsetName", null);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DatabaseAttr").attr("driver", driver).attr("url", url).attr("user", user)
                .attr("password", password).attr("fetchSize", fetchSize)
                .attr("originalCharsetName", originalCharsetName).attr("newCharsetName", newCharsetName).end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof JDBCDatabaseConnection)) {
            return false;
        }
        JDBCDatabaseConnection other = (JDBCDatabaseConnection) obj;
        return ComparatorUtils.equals(driver, other.driver) && ComparatorUtils.equals(url, other.url)
                && ComparatorUtils.equals(user, other.user) && ComparatorUtils.equals(password, other.password)
                && fetchSize == other.fetchSize
                && ComparatorUtils.equals(originalCharsetName, other.originalCharsetName)
                && ComparatorUtils.equals(newCharsetName, other.newCharsetName);
    }

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(driver, url, user);
    }

    @Override
    public String toString() {
        return feature();
    }
}
