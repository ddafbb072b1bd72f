package com.fr.ftp.repository;

import com.fr.ftp.FTPUtils;
import com.fr.ftp.client.FineFTP;
import com.fr.ftp.client.FineSFTPClient;
import com.fr.ftp.config.FTPConfig;
import com.fr.ftp.pool.FineFTPClientFactory;
import com.fr.ftp.pool.FineFTPPoolConfig;
import com.fr.ftp.pool.GenericFineFTPPool;
import com.fr.io.base.exception.ConnectionException;
import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.base.BaseResourceRepository;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Filter;
import org.apache.commons.pool2.ObjectPool;
import com.fr.workspace.resource.ResourceIOException;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.NoSuchElementException;

/**
 * FTPResourceRepository
 */
public class FTPResourceRepository extends BaseResourceRepository {
    private static final String SEPARATOR = "/";
    //创建一个FineFTPClient Pool
    private final ObjectPool<FineFTP> CLIENT_POOL;
    private final FTPConfig CONFIG;

    /**
     * Opens the URLs of this repository's files by reading them through the repository.
     */
    private final URLStreamHandler URL_HANDLER = new URLStreamHandler() {
        @Override
        protected URLConnection openConnection(final URL url) {
            return new URLConnection(url) {
                @Override
                public void connect() {
                }

                @Override
                public InputStream getInputStream() throws IOException {
                    InputStream in = read(url.getPath());
                    if (in == null) {
                        throw new FileNotFoundException(url.toString());
                    }
                    return in;
                }
            };
        }
    };

    /**
     * 创建一个FineFTPClient Pool
     * @param name 名称
     * @param path 路径
     * @param config ftp配置
     */
    public FTPResourceRepository(String name, String path, FTPConfig config) {
        // 将name和path传给父类
        super(name, path);
        //get the client pool
        FineFTPClientFactory factory = new FineFTPClientFactory(config);
        // Every repository instance has its own pool, built from the shared pool settings.
        // shutDown must be called so its connections are released.
        CLIENT_POOL = new GenericFineFTPPool(factory, FineFTPPoolConfig.getPoolConfig());
        CONFIG = config;
    }

    @Override
    public String getSeparator() {
        return SEPARATOR;
    }

    @Override
    public String getIdentity() {
        return "FTP";
    }

    /**
     * 获得FineFTPClient 资源池中的一个资源
     * @return FineFTPClient
     */
    private FineFTP acquireClient() {
        // Pool errors are translated: IllegalStateException means the pool is closed,
        // NoSuchElementException means it is exhausted, and anything else, such as a failed login
        // in makeObject, becomes ConnectionException.
        try {
            // 从池中借出一个FTP客户端
            return CLIENT_POOL.borrowObject();
        } catch (IllegalStateException e) {
            throw new RuntimeException("[Resource] ClientPool is closed!");
        } catch (NoSuchElementException e) {
            throw new RuntimeException("[Resource] No FineFTP available, clientPool is exhausted!");
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e, e.getMessage());
            throw new ConnectionException("[Resource] No FineFTP available, Please check configuration or network state!");
        }
    }

    /**
     * 将FineFTPClient 资源池中的资源用完后归还给资源池
     * @param client FineFTPClient  资源
     */
    private void returnClient(FineFTP client) {
        // A ConnectionException is rethrown; other return failures are only logged, so the
        // operation's own result still reaches the caller.
        try {
            CLIENT_POOL.returnObject(client);
        } catch(ConnectionException e) {
            throw e;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage());
        }
    }

    /**
     * 获取FTP文件的实体
     * @param path 文件路径
     * @return FTP文件实体
     */
    @Override
    public FineFileEntry getEntry(String path) {
        // The client is acquired outside try, so if borrowing fails nothing is returned to the
        // pool.
        FineFTP client = acquireClient();
        try {
            return FTPUtils.getEntry(client, path);
        } catch (ConnectionException e) {
            throw e;
        } catch (Exception e) {
            throw new ResourceIOException(e);
        } finally {
            returnClient(client);
        }
    }

    /**
     * 列出目录下的FTP文件实体
     * @param path 文件路径
     * @return FTP文件实体数组
     */
    @Override
    public FineFileEntry[] listEntry(String path) {
        FineFTP client = acquireClient();
        try {
            return FTPUtils.lsEntries(client, path);
        } catch (ConnectionException e) {
            throw e;
        } catch (Exception e) {
            throw new ResourceIOException(e);
        } finally {
            returnClient(client);
        }
    }

    /**
     * 输出一个输入流
     * @param path 文件路径
     * @return 文件内容的输入流
     * @throws ResourceIOException 资源IO异常
     */
    // 输入一个路径，输出一个流
    @Override
    public InputStream read(String path) throws ResourceIOException {
        FineFTP client = acquireClient();
        try {
            // 输出一个FTPUtils中的读取文件的方法
            return FTPUtils.read(client, path);
        } catch (ConnectionException e) {
            throw e;
        } catch (Exception e) {
            throw new ResourceIOException(e);
        } finally {
            returnClient(client);
        }
    }

    /**
     * 列出目录下符合过滤条件的名称
     * @param path 目录路径
     * @param filter 过滤器
     * @return 名称数组
     */
    @Override
    public String[] list(String path, Filter<String> filter) {
        // Unlike the read methods, these operations wrap no exceptions; whatever FTPUtils throws
        // reaches the caller as it is.
        FineFTP client = acquireClient();
        try {
            return FTPUtils.list(client, path, filter);
        } finally {
            returnClient(client);
        }
    }

    /**
     * 删除FTP文件
     * @param path 文件路径
     * @return 是否删除成功
     */
    @Override
    public boolean delete(String path) {
        FineFTP client = acquireClient();
        try {
            return FTPUtils.delete(client, path);
        } finally {
            returnClient(client);
        }
    }

    /**
     * 创建一个文件
     * @param path 文件路径
     * @return 是否创建成功
     * @throws ResourceIOException 资源输入输出异常
     */
    @Override
    public boolean createFile(String path) throws ResourceIOException {
        FineFTP client = acquireClient();
        try {
            return FTPUtils.create(client, path);
        } finally {
            returnClient(client);
        }
    }

    /**
     * 将输入流输出到目标文件路径去
     * @param path 目标文件路径
     * @param is 输入流
     * @throws ResourceIOException 资源IO异常
     */
    @Override
    public void write(String path, InputStream is) throws ResourceIOException {
        FineFTP client = acquireClient();
        try {
            //调用FTPUtils工具类写入的方法
            FTPUtils.write(client, path, is);
        } finally {
            returnClient(client);
        }
    }

    /**
     * 获取资源的URL
     * @param path 资源路径
     * @return 资源URL，构造失败时为null
     */
    @Override
    public URL getResource(String path) {
        try {
            // 传入协议类型，地址
            // With the handler above the URL is made for SFTP too, which the JDK has no handler
            // for, and opens with the repository's login.
            return new URL(CONFIG.getProtocol(), CONFIG.getHost(), CONFIG.getPort(), path, URL_HANDLER);
        } catch (MalformedURLException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 将字节数组写入目标路径文件中
     * @param path 目标路径文件
     * @param bytes 字节数组
     * @throws ResourceIOException 资源IO异常处理
     */
    @Override
    public void write(String path, byte[] bytes) throws ResourceIOException {
        // 调用上面的方法
        write(path, new ByteArrayInputStream(bytes));
    }

    /**
     * 判断路径是否存在
     * @param path 路径
     * @return boolean
     */
    @Override
    public boolean exist(String path) {
        FineFTP client = acquireClient();
        try {
            return FTPUtils.exist(client, path);
        } finally {
            returnClient(client);
        }
    }

    /**
     * 创建一个FTP文件夹
     * @param path 文件路径
     * @return 是否创建成功FTP文件夹
     */
    @Override
    public boolean createDirectory(String path) {
        FineFTP client = acquireClient();
        try {
            return FTPUtils.createDirectory(client, path);
        } finally {
            returnClient(client);
        }
    }

    /**
     * 判断是否是个文件夹
     * @param path 文件路径
     * @return 是否是FTP文件夹
     */
    @Override
    public boolean isDirectory(String path) {
        FineFTP client = acquireClient();
        try {
            return FTPUtils.isDirectory(client, path);
        } finally {
            returnClient(client);
        }
    }

    /**
     * 重命名FTP文件或文件夹
     * @param path the path
     * @param target the target path
     * @return 是否重命名成功
     * @throws ResourceIOException 资源输入输出异常
     */
    @Override
    public boolean rename(String path, String target) throws ResourceIOException {
        FineFTP client = acquireClient();
        try {
            return FTPUtils.rename(client, path, target);
        } finally {
            returnClient(client);
        }
    }

    /**
     * 将文件流输出到目标路径中的文件中
     * @param path 目标路径
     * @param is 文件流
     * @throws ResourceIOException 资源IO异常
     */
    @Override
    public void appendWrite(String path, InputStream is) throws ResourceIOException {
        FineFTP client = acquireClient();
        try {
            FTPUtils.appendWrite(client, path, is);
        } finally {
            returnClient(client);
        }
    }

    /**
     * 将字节流输出到目标路径去
     * @param path 目的
     * @param bytes 字节数组
     * @throws ResourceIOException 资源IO异常
     */
    @Override
    public void appendWrite(String path, byte[] bytes) throws ResourceIOException {
        FineFTP client = acquireClient();
        try {
            FTPUtils.appendWrite(client, path, new ByteArrayInputStream(bytes));
        } finally {
            returnClient(client);
        }
    }

    /**
     * 最后修改时间
     * @param path 路径
     * @return 最后修改时间
     */
    @Override
    public long lastModified(String path) {
        FineFTP client = acquireClient();
        try {
            return FTPUtils.getModificationTime(client, path);
        } finally {
            returnClient(client);
        }
    }

    /**
     * 获得文件长度
     * @param path 路径
     * @return 文件长度
     */
    @Override
    public long length(String path) {
        FineFTP client = acquireClient();
        try {
            return FTPUtils.getLength(client, path);
        } finally {
            returnClient(client);
        }
    }

    /**
     * 复制文件
     * @param sPath 源文件路径
     * @param tPath 目标文件路径
     * @return 是否复制成功
     * @throws ResourceIOException 资源IO异常
     */
    @Override
    public boolean copyFile(String sPath, String tPath) throws ResourceIOException {
        // Copying is done by reading the source and writing it to the target, not as a server-side
        // copy.
        return copyWithReadWrite(sPath, tPath);
    }

    //---------------- ↓资源管理↓ -----------------

    /**
     * 关闭client连接池
     */
    @Override
    public void shutDown() {
        try {
            //close the client pool
            CLIENT_POOL.clear();
            CLIENT_POOL.close();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage());
        }
    }

    //---------------- ↓鉴权↓ -----------------

    /**
     * 鉴权，SFTP客户端直接通过
     * @return 是否鉴权成功
     */
    @Override
    public boolean authentication() {
        // A client is borrowed even for SFTP, so this still needs a working connection and a
        // successful login in makeObject.
        FineFTP client = acquireClient();
        try {
            // For SFTP, being able to borrow a client is treated as proof of authentication, since
            // creating it already required a login.
            if (client instanceof FineSFTPClient) {
                return true;
            }
            //FTP客户端通过登录校验
            return FTPUtils.login(client);
        } finally {
            returnClient(client);
        }
    }
}
