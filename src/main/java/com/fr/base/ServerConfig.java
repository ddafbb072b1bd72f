package com.fr.base;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.data.impl.Connection;

/**
 * Settings of the server.
 */
public class ServerConfig extends DefaultConfiguration {

    private static volatile ServerConfig instance;

    @Identifier("platformConnection")
    private Conf<Connection> platformConnection = Holders.obj(null, Connection.class);

    /**
     * The character set of the pages and resources the server writes.
     */
    @Identifier("serverCharset")
    private Conf<String> serverCharset = Holders.simple("UTF-8");

    public static ServerConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(ServerConfig.class);
        }
        return instance;
    }

    /**
     * @return the database of the platform's own tables, or null for the embedded one
     */
    public Connection getPlatformConnection() {
        return platformConnection.get();
    }

    public String getServerCharset() {
        return serverCharset.get();
    }
}
