package com.fr.ftp.pool;

import com.fr.ftp.client.FineFTP;
import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

/**
 * A pool of logged-in FTP or SFTP connections.
 */
public class GenericFineFTPPool extends GenericObjectPool<FineFTP> {

    public GenericFineFTPPool(PooledObjectFactory<FineFTP> factory, GenericObjectPoolConfig<FineFTP> config) {
        super(factory, config);
    }
}
