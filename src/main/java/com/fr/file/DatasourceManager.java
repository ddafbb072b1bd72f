package com.fr.file;

import com.fr.base.TableData;
import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.ObjectMapConf;
import com.fr.data.impl.Connection;

import java.util.HashMap;
import java.util.Map;

/**
 * The server's named connections and data sets, a configuration: each is stored in the
 * configuration database, so that a connection put once is found by its name after a restart.
 */
public class DatasourceManager extends DefaultConfiguration implements DatasourceManagerProvider {

    private static volatile DatasourceManager instance;

    @Identifier("connections")
    private ObjectMapConf<Map<String, Connection>> connections = Holders.objMap(new HashMap<String, Connection>(), String.class, Connection.class);

    @Identifier("tableDatas")
    private ObjectMapConf<Map<String, TableData>> tableDatas = Holders.objMap(new HashMap<String, TableData>(), String.class, TableData.class);

    public static DatasourceManagerProvider getProviderInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(DatasourceManager.class);
        }
        return instance;
    }

    @Override
    public Connection getConnection(String name) {
        return connections.get(name);
    }

    @Override
    public void putConnection(String name, Connection connection) {
        connections.put(name, connection);
    }

    @Override
    public void clearAllConnection() {
        connections.set(new HashMap<String, Connection>());
    }

    @Override
    public TableData getTableData(String name) {
        return tableDatas.get(name);
    }

    @Override
    public void putTableData(String name, TableData tableData) {
        tableDatas.put(name, tableData);
    }
}
