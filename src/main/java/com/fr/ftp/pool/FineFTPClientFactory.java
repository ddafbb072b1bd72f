package com.fr.ftp.pool;

import com.fr.ftp.client.FineFTP;
import com.fr.ftp.client.FineFTPClient;
import com.fr.ftp.client.FineSFTPClient;
import com.fr.ftp.config.FTPConfig;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.DefaultPooledObject;

/**
 * 创造一个新的FineFTP
 */
public class FineFTPClientFactory implements PooledObjectFactory<FineFTP> {
    //FTPConfig类成员变量config
    private FTPConfig config;

    /**
     * 创建FTP客户端工厂
     * @param config FTPConfig类型的config对象
     */
    public FineFTPClientFactory(FTPConfig config) {
        // The caller's config is kept as it is: the pass phrase is the private key's pass phrase,
        // which the SFTP client hands on with the key.
        this.config = config;
    }

    /**
     * 创建一个已登录的FineFTP
     * @return DefaultPooledObject<FineFTP>
     * @throws Exception 协议不支持或登录失败
     */
    @Override
    public PooledObject<FineFTP> makeObject() throws Exception {
        FineFTP client;
        // config的协议是不是FTP协议，是就新建一个FTP连接
        if (StringUtils.equalsIgnoreCase(config.getProtocol(), "FTP")) {
            client = new FineFTPClient(config);
        // 先判断是不是FTP协议又判断是不是SFTP，如果均不是就会throw报错列出来                                                
        } else if (StringUtils.equalsIgnoreCase(config.getProtocol(), "SFTP")) {
            client = new FineSFTPClient(config);
        } else {
            throw new UnsupportedOperationException("[Resource] Only FTP & SFTP are provided for ftp connection!");
        }
        // 登录，失败则抛出异常
        if (client.login()) {
            return new DefaultPooledObject<>(client);
        } else {
            throw new Exception("[Resource] " + client.getClass().getName() + " login failed!");
        }
    }

    /**
     * 登出并断开连接
     * @param p FineFTP
     * @throws Exception 登出或断开失败
     */
    @Override
    public void destroyObject(PooledObject<FineFTP> p) throws Exception {
        FineFTP client = p.getObject();
        if (client == null) {
            return;
        }
        // disconnect runs in finally, so the connection is released even when logout throws.
        try {
            if (client.isConnected()) {
                client.logout();
            }
        } finally {
            client.disconnect();
        }
    }

    @Override
    public boolean validateObject(PooledObject<FineFTP> p) {
        FineFTP client = p.getObject();
        boolean value;
        try {
            // A client that has dropped its connection fails validation and is thrown away, not
            // handed out. Exceptions during the check also count as invalid.
            value = (client != null && client.isConnected());
        } catch (Exception e) {
            FineLoggerFactory.getLogger().warn(e.getMessage());
            value = false;
        }
        return value;
    }

    @Override
    public void activateObject(PooledObject<FineFTP> p) throws Exception {
        //nothing to be done
    }

    @Override
    public void passivateObject(PooledObject<FineFTP> p) throws Exception {
        //nothing to be done
    }
}
