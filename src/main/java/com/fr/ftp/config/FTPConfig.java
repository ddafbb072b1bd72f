/*
 * Holds the connection settings of an FTP or SFTP repository on top of the common repository
 * settings. It starts as protocol FTP on port 21 and adds six values: private key, pass phrase,
 * three timeouts and passive mode. Each value lives in a Conf holder that is read and written
 * through getters and setters annotated with the same key. clone gives the copy its own holders,
 * and update refreshes the six values from the FTP config registered for a path.
 */
package com.fr.ftp.config;

import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.io.config.CommonRepoConfig;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.context.info.GetConfig;
import com.fr.io.context.info.SetConfig;

/**
 * config for ftp
 *
 */
public class FTPConfig extends CommonRepoConfig {
    public FTPConfig() {
        // Protocol and port are set after super("FTP"), so every new config starts as plain FTP on
        // port 21; an SFTP config must call setProtocol and setPort afterwards.
        super("FTP");
        //默认是FTP，端口是21
        setProtocol("FTP");
        setPort(21);
    }
    @Identifier("privateKey")
    private Conf<String> privateKey = Holders.simple("");
    @Identifier("passPhrase")
    private Conf<String> passPhrase = Holders.simple("");
    /**
     * All three timeouts start at 30000 until a setter replaces them.
     */
    @Identifier("connectTimeout")
    private Conf<Integer> connectTimeout = Holders.simple(30000);
    /**
     * Passive mode is on unless setPassive(false) is called.
     */
    @Identifier("passive")
    private Conf<Boolean> passive = Holders.simple(true);
    @Identifier("soTimeout")
    private Conf<Integer> soTimeout = Holders.simple(30000);
    @Identifier("dataTimeout")
    private Conf<Integer> dataTimeout = Holders.simple(30000);

    /**
     * 是否使用被动模式
     * @return passive
     */
    @GetConfig("passive")
    public boolean isPassive() {
        // 调用get()方法，获得变量存储的值
        return passive.get();
    }

    /**
     * 设置是否使用被动模式
     * @param passive 是否被动模式
     */
    @SetConfig("passive")
    public void setPassive(boolean passive) {
        this.passive.set(passive);
    }

    /**
     * 获取Socket超时时间
     * @return soTimeout
     */
    @GetConfig("soTimeout")
    public int getSoTimeout() {
        return soTimeout.get();
    }

    /**
     * 设置Socket超时时间
     * @param soTimeout the timeout to set
     */
    @SetConfig("soTimeout")
    public void setSoTimeout(Integer soTimeout) {
        this.soTimeout.set(soTimeout);
    }

    /**
     * 数据传输超时时间
     * @return 数据传输超时时间
     */
    @GetConfig("dataTimeout")
    public int getDataTimeout() {
        return dataTimeout.get();
    }

    /**
     * 设置数据传输超时时间
     * @param dataTimeout 数据传输超时时间
     */
    @SetConfig("dataTimeout")
    public void setDataTimeout(int dataTimeout) {
        this.dataTimeout.set(dataTimeout);
    }

    /**
     * 获得连接超时时间
     * @return 连接超时时间
     */
    @GetConfig("connectTimeout")
    public int getConnectTimeout() {
        return connectTimeout.get();
    }

    /**
     * 设置连接超时时间
     * @param connectTimeout 连接超时时间
     */
    @SetConfig("connectTimeout")
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout.set(connectTimeout);
    }

    /**
     * 获得SFTP私钥
     * @return SFTP私钥
     */
    @GetConfig("privateKey")
    public String getPrivateKey() {
        return privateKey.get();
    }

    /**
     * 设置SFTP密钥
     * @param privateKey SFTP密钥
     */
    @SetConfig("privateKey")
    public void setPrivateKey(String privateKey) {
        this.privateKey.set(privateKey);
    }

    /**
     * 获取passPhrase
     * @return passPhrase
     */
    @GetConfig("passPhrase")
    public String getPassPhrase() {
        return passPhrase.get();
    }

    /**
     * 设置passPhrase
     * @param passPhrase passPhrase
     */
    @SetConfig("passPhrase")
    public void setPassPhrase(String passPhrase) {
        this.passPhrase.set(passPhrase);
    }

    @Override
    public FTPConfig clone() throws CloneNotSupportedException {
        // super.clone copies these private fields by reference, so each holder below is cloned as
        // well; otherwise a set on the copy would also change this config.
        FTPConfig config = (FTPConfig) super.clone();
        config.privateKey = (Conf<String>) this.privateKey.clone();
        config.passPhrase = (Conf<String>) this.passPhrase.clone();
        config.connectTimeout = (Conf<Integer>) this.connectTimeout.clone();
        config.passive = (Conf<Boolean>) this.passive.clone();
        config.soTimeout = (Conf<Integer>) this.soTimeout.clone();
        config.dataTimeout = (Conf<Integer>) this.dataTimeout.clone();
        return config;
    }

    @Override
    public void update(String path) {
        // The parent refreshes the common fields first; the lookup then fetches the config
        // registered under protocol FTP for this path.
        super.update(path);
        FTPConfig config = (FTPConfig) ResourceModuleContext.getRepoConfig("FTP", path);
        // With no registered config the six FTP values keep their current values; otherwise each
        // one is overwritten through its setter.
        if (config != null) {
            this.setPrivateKey(config.getPrivateKey());
            this.setPassPhrase(config.getPassPhrase());
            this.setSoTimeout(config.getSoTimeout());
            this.setDataTimeout(config.getDataTimeout());
            this.setConnectTimeout(config.getConnectTimeout());
            this.setPassive(config.isPassive());
        }
    }

}
