/*
 * Holds the socket server settings as a configuration object: each setting is a Conf or ColConf
 * holder with a default, read and written through getters and setters. getInstance hands out one
 * shared instance obtained from ConfigContext. The key store and trust store passwords are kept
 * encrypted through StorageEncryptors. getValidHostName prefers a cluster address over the
 * configured host name, and getAvailablePorts merges the two port lists in an order set by the
 * proxy flag. clone gives the copy its own holder for every setting.
 */
package com.fr.web;

import com.fr.cluster.ClusterBridge;
import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.ColConf;
import com.fr.security.encryption.storage.StorageEncryptors;
import com.fr.stable.StringUtils;
import com.fr.web.socketio.WebSocketProtocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class WebSocketConfig extends DefaultConfiguration {

    /**
     * Defaults: the listening port list starts as 38888 then 39888, and the single requestPort as
     * 38889.
     */
    private static final int DEFAULT_PORT_2 = 39888;
    private static final int DEFAULT_PORT_1 = 38888;
    private static final int DEFAULT_REQUEST_PORT = 38889;

    private static volatile WebSocketConfig config = null;

    /**
     * Fetched from ConfigContext on a call that finds the field null, then reused by later calls.
     */
    public static WebSocketConfig getInstance() {
        if (config == null) {
            config = ConfigContext.getConfigInstance(WebSocketConfig.class);
        }
        return config;
    }

    /**
     * Ports in list order; getAvailablePorts shows how they combine with requestPorts.
     */
    @Identifier(value = "port")
    private ColConf<Collection<Integer>> port = Holders.collection(newList(DEFAULT_PORT_1, DEFAULT_PORT_2), Integer.class);

    @Identifier(value = "usingProxy")
    private Conf<Boolean> usingProxy = Holders.simple(Boolean.FALSE);

    /**
     * A single port kept apart from the requestPorts list; getAvailablePorts does not include it.
     */
    @Identifier(value = "requestPort")
    private Conf<Integer> requestPort = Holders.simple(DEFAULT_REQUEST_PORT);

    @Identifier(value = "requestPorts")
    private ColConf<Collection<Integer>> requestPorts = Holders.collection(newList(), Integer.class);

    @Identifier(value = "usingClusterDynamicHostName")
    private Conf<Boolean> usingClusterDynamicHostName = Holders.simple(Boolean.FALSE);

    /**
     * Returned by getValidHostName unless a cluster IP takes its place.
     */
    @Identifier(value = "hostName")
    private Conf<String> hostName = Holders.simple("0.0.0.0");

    @Identifier(value = "socketContext")
    private Conf<String> socketContext = Holders.simple("/socket.io");

    /**
     * Stored as the protocol's string form; getProtocol turns it back through
     * WebSocketProtocol.parse.
     */
    @Identifier(value = "protocol")
    private Conf<String> protocol = Holders.simple(WebSocketProtocol.PLAIN.getProtocol());

    @Identifier(value = "keyStore")
    private Conf<String> keyStore = Holders.simple(StringUtils.EMPTY);

    /**
     * The older password entries, here and trustStorePassword, can be read through the getOld*
     * methods but have no setter. The current passwords live in the *Encrypted entries.
     */
    @Identifier(value = "keyStorePassword")
    private Conf<String> keyStorePassword = Holders.simple(StringUtils.EMPTY);

    @Identifier(value = "keyStoreFormat")
    private Conf<String> keyStoreFormat = Holders.simple("JKS");

    /**
     * Holds the ciphertext written by setKeyStorePassword, or whatever was passed unchanged to
     * setKeyStoreRawPassword.
     */
    @Identifier(value = "keyStorePasswordEncrypted")
    private Conf<String> keyStorePasswordEncrypted = Holders.simple(StringUtils.EMPTY);

    @Identifier(value = "trustStore")
    private Conf<String> trustStore = Holders.simple(StringUtils.EMPTY);

    @Identifier(value = "trustStorePassword")
    private Conf<String> trustStorePassword = Holders.simple(StringUtils.EMPTY);

    @Identifier(value = "trustStoreFormat")
    private Conf<String> trustStoreFormat = Holders.simple("JKS");

    @Identifier(value = "trustStorePasswordEncrypted")
    private Conf<String> trustStorePasswordEncrypted = Holders.simple(StringUtils.EMPTY);

    @Identifier(value = "randomSession")
    private Conf<Boolean> randomSession = Holders.simple(Boolean.FALSE);

    @Identifier(value = "corsOriginConfig")
    private Conf<String> corsOriginConfig = Holders.simple(StringUtils.EMPTY);

    @Identifier(value = "webSocketTokenInHeader")
    private Conf<Boolean> webSocketTokenInHeader = Holders.simple(Boolean.FALSE);

    @Identifier(value = "pwdEncrypted")
    private Conf<Boolean> pwdEncrypted = Holders.simple(Boolean.FALSE);

    /**
     * TLS protocol and cipher suite names, defaulting to TLSv1.2 and four AES-GCM suites; the
     * getters return them as new arrays.
     */
    @Identifier(value = "nettyEnabledProtocols")
    private ColConf<Collection<String>> nettyEnabledProtocols = Holders.collection(newList("TLSv1.2"), String.class);

    @Identifier(value = "nettyEnabledCiphers")
    private ColConf<Collection<String>> nettyEnabledCiphers = Holders.collection(
            newList("TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
                    "TLS_DHE_RSA_WITH_AES_256_GCM_SHA384",
                    "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
                    "TLS_RSA_WITH_AES_128_GCM_SHA256"),
            String.class);

    @Identifier(value = "secureWebSocketConnection")
    private Conf<Boolean> secureWebSocketConnection = Holders.simple(Boolean.FALSE);

    /**
     * Builds a mutable ArrayList of the arguments; the field initialisers use it for default
     * lists.
     */
    private <T> List<T> newList(T... ts) {
        ArrayList<T> array = new ArrayList<T>();
        Collections.addAll(array, ts);
        return array;
    }

    public Integer[] getPort() {
        // toArray fills a fresh array, so changing the result does not touch the stored list.
        return port.get().toArray(new Integer[0]);
    }

    public void setPort(Integer... port) {
        // Arrays.asList wraps the passed array as a fixed-size list; with no arguments an empty
        // list is stored.
        this.port.set(Arrays.asList(port));
    }

    public boolean isUsingProxy() {
        return usingProxy.get();
    }

    public void setUsingProxy(boolean usingProxy) {
        this.usingProxy.set(usingProxy);
    }

    public int getRequestPort() {
        return requestPort.get();
    }

    public void setRequestPort(int requestPort) {
        this.requestPort.set(requestPort);
    }

    public Integer[] getRequestPorts() {
        return requestPorts.get().toArray(new Integer[0]);
    }

    public void setRequestPorts(Integer... requestPorts) {
        this.requestPorts.set(Arrays.asList(requestPorts));
    }

    public boolean getUsingClusterDynamicHostName() {
        return usingClusterDynamicHostName.get();
    }

    public void setUsingClusterDynamicHostName(boolean usingClusterDynamicHostName) {
        this.usingClusterDynamicHostName.set(usingClusterDynamicHostName);
    }

    public String getHostName() {
        return hostName.get();
    }

    public void setHostName(String hostName) {
        this.hostName.set(hostName);
    }

    public String getSocketContext() {
        return socketContext.get();
    }

    public void setSocketContext(String socketContext) {
        this.socketContext.set(socketContext);
    }

    public WebSocketProtocol getProtocol() {
        return WebSocketProtocol.parse(protocol.get());
    }

    public void setProtocol(WebSocketProtocol protocol) {
        this.protocol.set(protocol.getProtocol());
    }

    public String getKeyStore() {
        return keyStore.get();
    }

    public void setKeyStore(String keyStore) {
        this.keyStore.set(keyStore);
    }

    public String getOldKeyStorePassword() {
        return keyStorePassword.get();
    }

    public String getKeyStorePassword() {
        // Decrypts the encrypted entry, while the setter encrypts. A plain password must therefore
        // go through setKeyStorePassword, and setKeyStoreRawPassword must receive a value that is
        // already encrypted, or this decryption gets the wrong input.
        return StorageEncryptors.getInstance().decrypt(keyStorePasswordEncrypted.get());
    }

    public void setKeyStorePassword(String keyStorePassword) {
        this.keyStorePasswordEncrypted.set(StorageEncryptors.getInstance().encrypt(keyStorePassword));
    }

    public String getKeyStoreRawPassword() {
        // The raw accessors bypass StorageEncryptors and move the stored value as is.
        return this.keyStorePasswordEncrypted.get();
    }

    public void setKeyStoreRawPassword(String keyStorePassword) {
        this.keyStorePasswordEncrypted.set(keyStorePassword);
    }

    public String getKeyStoreFormat() {
        return keyStoreFormat.get();
    }

    public void setKeyStoreFormat(String keyStoreFormat) {
        this.keyStoreFormat.set(keyStoreFormat);
    }

    public String getTrustStore() {
        return trustStore.get();
    }

    public void setTrustStore(String trustStore) {
        this.trustStore.set(trustStore);
    }

    public String getOldTrustStorePassword() {
        return trustStorePassword.get();
    }

    public String getTrustStorePassword() {
        // Same scheme as the key store: decrypt on read, encrypt on set, and the raw accessors
        // skip both steps.
        return StorageEncryptors.getInstance().decrypt(trustStorePasswordEncrypted.get());
    }

    public void setTrustStorePassword(String trustStorePassword) {
        this.trustStorePasswordEncrypted.set(StorageEncryptors.getInstance().encrypt(trustStorePassword));
    }

    public String getTrustStoreRawPassword() {
        return trustStorePasswordEncrypted.get();
    }

    public void setTrustStoreRawPassword(String trustStorePassword) {
        this.trustStorePasswordEncrypted.set(trustStorePassword);
    }

    public String getTrustStoreFormat() {
        return trustStoreFormat.get();
    }

    public void setTrustStoreFormat(String trustStoreFormat) {
        this.trustStoreFormat.set(trustStoreFormat);
    }

    public boolean isRandomSession() {
        return randomSession.get();
    }

    public void setRandomSession(boolean randomSession) {
        this.randomSession.set(randomSession);
    }

    /**
     * Unlike most boolean getters here, this and isSecureWebSocketConnection return Boolean, so no
     * unboxing happens in the getter.
     */
    public Boolean isPasswordEncrypt() {
        return this.pwdEncrypted.get();
    }

    public void setPwdEncrypted(Boolean pwdEncrypted) {
        this.pwdEncrypted.set(pwdEncrypted);
    }

    public String getCorsOriginConfig() {
        return corsOriginConfig.get();
    }

    public void setCorsOriginConfig(String corsOriginConfig) {
        this.corsOriginConfig.set(corsOriginConfig);
    }

    public boolean isWebSocketTokenInHeader() {
        return webSocketTokenInHeader.get();
    }

    public void setWebSocketTokenInHeader(boolean webSocketTokenInHeader) {
        this.webSocketTokenInHeader.set(webSocketTokenInHeader);
    }

    public String[] getNettyEnabledProtocols() {
        return nettyEnabledProtocols.get().toArray(new String[0]);
    }

    public void setNettyEnabledProtocols(String... nettyEnabledProtocols) {
        this.nettyEnabledProtocols.set(Arrays.asList(nettyEnabledProtocols));
    }

    public String[] getNettyEnabledCiphers() {
        return nettyEnabledCiphers.get().toArray(new String[0]);
    }

    public void setNettyEnabledCiphers(String... nettyEnabledCiphers) {
        this.nettyEnabledCiphers.set(Arrays.asList(nettyEnabledCiphers));
    }

    public Boolean isSecureWebSocketConnection() {
        return secureWebSocketConnection.get();
    }

    public void setSecureWebSocketConnection(Boolean secureWebSocketConnection) {
        this.secureWebSocketConnection.set(secureWebSocketConnection);
    }

    public String getValidHostName() {
        // Uses the current cluster node's IP only when the flag is on and StringUtils.isNotEmpty
        // accepts that IP; otherwise the configured hostName is returned.
        if (getUsingClusterDynamicHostName()) {
            String clusterIp = ClusterBridge.getView().getCurrent().getIP();
            if (StringUtils.isNotEmpty(clusterIp)) {
                return clusterIp;
            }
        }
        return getHostName();
    }

    public Integer[] getAvailablePorts() {
        // LinkedHashSet drops repeats but keeps first-insertion order, so the list added first
        // leads. With port [38888, 39888] and requestPorts [39888, 40000], the result is [38888,
        // 39888, 40000] without proxy and [39888, 40000, 38888] with proxy.
        Set<Integer> ports = new LinkedHashSet<Integer>();
        if (isUsingProxy()) {
            Collections.addAll(ports, getRequestPorts());
            Collections.addAll(ports, getPort());
        } else {
            Collections.addAll(ports, getPort());
            Collections.addAll(ports, getRequestPorts());
        }
        return ports.toArray(new Integer[0]);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Each holder is reassigned with its own clone below, so the copy and this object do not
        // share holder objects. A new setting field needs its own line here too.
        WebSocketConfig config = (WebSocketConfig) super.clone();

        config.port = (ColConf<Collection<Integer>>) this.port.clone();
        config.usingProxy = (Conf<Boolean>) this.usingProxy.clone();
        config.requestPort = (Conf<Integer>) this.requestPort.clone();
        config.requestPorts = (ColConf<Collection<Integer>>) this.requestPorts.clone();
        config.usingClusterDynamicHostName = (Conf<Boolean>) this.usingClusterDynamicHostName.clone();
        config.hostName = (Conf<String>) this.hostName.clone();
        config.socketContext = (Conf<String>) this.socketContext.clone();
        config.protocol = (Conf<String>) this.protocol.clone();
        config.keyStore = (Conf<String>) this.keyStore.clone();
        config.keyStorePassword = (Conf<String>) this.keyStorePassword.clone();
        config.keyStoreFormat = (Conf<String>) this.keyStoreFormat.clone();
        config.keyStorePasswordEncrypted= (Conf<String>) this.keyStorePasswordEncrypted.clone();
        config.trustStore = (Conf<String>) this.trustStore.clone();
        config.trustStorePassword = (Conf<String>) this.trustStorePassword.clone();
        config.trustStoreFormat = (Conf<String>) this.trustStoreFormat.clone();
        config.trustStorePasswordEncrypted = (Conf<String>) this.trustStorePasswordEncrypted.clone();
        config.randomSession = (Conf<Boolean>) this.randomSession.clone();
        config.corsOriginConfig = (Conf<String>) this.corsOriginConfig.clone();
        config.webSocketTokenInHeader = (Conf<Boolean>) this.webSocketTokenInHeader.clone();
        config.pwdEncrypted = (Conf<Boolean>) this.pwdEncrypted.clone();
        config.nettyEnabledProtocols = (ColConf<Collection<String>>) this.nettyEnabledProtocols.clone();
        config.nettyEnabledCiphers = (ColConf<Collection<String>>) this.nettyEnabledCiphers.clone();
        config.secureWebSocketConnection = (Conf<Boolean>) this.secureWebSocketConnection.clone();
        return config;
    }


}
