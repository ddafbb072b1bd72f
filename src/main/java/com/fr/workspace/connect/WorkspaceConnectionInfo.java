package com.fr.workspace.connect;

/**
 * Where and as whom to connect to a server's workspace: the server's address (e.g.
 * {@code http://host:8075/webroot/decision}), the user and password, and for HTTPS the keystore
 * that holds the server's certificate with its password.
 */
public class WorkspaceConnectionInfo {

    private final String url;
    private final String userName;
    private final String password;
    private final String certPath;
    private final String certSecretKey;

    public WorkspaceConnectionInfo(String url, String userName, String password, String certPath, String certSecretKey) {
        this.url = url;
        this.userName = userName;
        this.password = password;
        this.certPath = certPath;
        this.certSecretKey = certSecretKey;
    }

    public String getUrl() {
        return url;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getCertPath() {
        return certPath;
    }

    public String getCertSecretKey() {
        return certSecretKey;
    }
}
