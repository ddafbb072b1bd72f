package com.fr.io.config;

import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.context.info.GetConfig;
import com.fr.io.context.info.SetConfig;

/**
 * The settings of a repository on a server: protocol, host, port, user, password and the charset
 * of file names.
 */
public abstract class CommonRepoConfig extends RepositoryConfig {

    private static final long serialVersionUID = 1L;

    /**
     * The identity of the factory whose repositories use these settings.
     */
    private final String identity;

    @Identifier("protocol")
    private Conf<String> protocol = Holders.simple("");
    @Identifier("host")
    private Conf<String> host = Holders.simple("");
    @Identifier("port")
    private Conf<Integer> port = Holders.simple(0);
    @Identifier("username")
    private Conf<String> username = Holders.simple("");
    @Identifier("password")
    private Conf<String> password = Holders.simple("");
    @Identifier("charset")
    private Conf<String> charset = Holders.simple("UTF-8");

    protected CommonRepoConfig(String identity) {
        this.identity = identity;
    }

    @GetConfig("protocol")
    public String getProtocol() {
        return protocol.get();
    }

    @SetConfig("protocol")
    public void setProtocol(String protocol) {
        this.protocol.set(protocol);
    }

    @GetConfig("host")
    public String getHost() {
        return host.get();
    }

    @SetConfig("host")
    public void setHost(String host) {
        this.host.set(host);
    }

    @GetConfig("port")
    public int getPort() {
        return port.get();
    }

    @SetConfig("port")
    public void setPort(int port) {
        this.port.set(port);
    }

    @GetConfig("username")
    public String getUsername() {
        return username.get();
    }

    @SetConfig("username")
    public void setUsername(String username) {
        this.username.set(username);
    }

    @GetConfig("password")
    public String getPassword() {
        return password.get();
    }

    @SetConfig("password")
    public void setPassword(String password) {
        this.password.set(password);
    }

    @GetConfig("charset")
    public String getCharset() {
        return charset.get();
    }

    @SetConfig("charset")
    public void setCharset(String charset) {
        this.charset.set(charset);
    }

    @Override
    public CommonRepoConfig clone() throws CloneNotSupportedException {
        return (CommonRepoConfig) super.clone();
    }

    /**
     * Takes the settings that the repository of that name was installed with, when it has some.
     */
    @Override
    public void update(String repoName) {
        RepositoryConfig installed = ResourceModuleContext.getRepoConfig(identity, repoName);
        if (installed instanceof CommonRepoConfig) {
            CommonRepoConfig config = (CommonRepoConfig) installed;
            setProtocol(config.getProtocol());
            setHost(config.getHost());
            setPort(config.getPort());
            setUsername(config.getUsername());
            setPassword(config.getPassword());
            setCharset(config.getCharset());
        }
    }
}
