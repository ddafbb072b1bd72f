package com.fr.ftp.pool;

import com.fr.ftp.client.FineFTP;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

/**
 * The settings of the pools of FTP and SFTP connections.
 */
public class FineFTPPoolConfig {

    private FineFTPPoolConfig() {
    }

    /**
     * New settings for one pool: a connection is checked before it is lent, so a dropped one is
     * replaced instead of handed out.
     */
    public static GenericObjectPoolConfig<FineFTP> getPoolConfig() {
        GenericObjectPoolConfig<FineFTP> config = new GenericObjectPoolConfig<FineFTP>();
        config.setTestOnBorrow(true);
        return config;
    }
}
