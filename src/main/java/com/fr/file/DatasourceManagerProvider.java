package com.fr.file;

import com.fr.base.TableData;
import com.fr.data.impl.Connection;

/**
 * The named database connections and data sets of the server.
 */
public interface DatasourceManagerProvider {

    /**
     * @return the connection of that name, or null
     */
    Connection getConnection(String name);

    void putConnection(String name, Connection connection);

    void clearAllConnection();

    /**
     * @return the data set of that name, or null
     */
    TableData getTableData(String name);

    void putTableData(String name, TableData tableData);
}
