package com.fr.workspace.connect;

import com.fr.stable.AssistUtils;

import java.io.Serializable;

/**
 * One designer's connection to a server's workspace: its id, the user and the token the server
 * gave. Two connections with the same id, user and token are equal.
 */
public class WorkspaceConnection implements Serializable {

    private static final long serialVersionUID = 2403861640346423415L;

    private final String id;
    private final String userName;
    private final String token;

    public WorkspaceConnection(String id, String userName, String token) {
        this.id = id;
        this.userName = userName;
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WorkspaceConnection)) {
            return false;
        }
        WorkspaceConnection other = (WorkspaceConnection) o;
        return AssistUtils.equals(id, other.id) && AssistUtils.equals(userName, other.userName)
                && AssistUtils.equals(token, other.token);
    }

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(id, userName, token);
    }

    @Override
    public String toString() {
        return "WorkspaceConnection{id=" + id + ", user=" + userName + "}";
    }
}
