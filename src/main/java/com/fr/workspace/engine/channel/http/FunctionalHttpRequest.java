/*
 * Wraps a short-lived WorkspaceHttpConnector for the calls made while logging in to a remote
 * workspace: the edition check, the token request, server version, branch, service list and a
 * usage record. Each call reads the JSON reply through the connector; only getToken checks for
 * errorCode, and validateVT checks for one code. The connector is opened in the constructor and
 * must be closed with release, which callers do in a finally block.
 */
package com.fr.workspace.engine.channel.http;

import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.workspace.connect.WorkspaceConnectionInfo;
import com.fr.workspace.engine.exception.WorkspaceAuthException;
import com.fr.workspace.engine.exception.WorkspaceCheckException;

import java.util.HashMap;
import java.util.Map;

import static com.fr.workspace.base.WorkspaceConstants.COMPATIBLE_PARAMETERS_0;
import static com.fr.workspace.base.WorkspaceConstants.CONTROLLER_BRANCH;
import static com.fr.workspace.base.WorkspaceConstants.CONTROLLER_RECORD;
import static com.fr.workspace.base.WorkspaceConstants.CONTROLLER_SERVICE_LIST;
import static com.fr.workspace.base.WorkspaceConstants.CONTROLLER_TOKEN;
import static com.fr.workspace.base.WorkspaceConstants.CONTROLLER_VERSION;
import static com.fr.workspace.base.WorkspaceConstants.DESIGNER_JAR_VERSION;
import static com.fr.workspace.base.WorkspaceConstants.NOT_SUPPORT_VT;
import static com.fr.workspace.base.WorkspaceConstants.PASSWORD;
import static com.fr.workspace.base.WorkspaceConstants.RESPONSE_DATA;
import static com.fr.workspace.base.WorkspaceConstants.RESPONSE_ERROR_CODE;
import static com.fr.workspace.base.WorkspaceConstants.RESPONSE_ERROR_MSG;
import static com.fr.workspace.base.WorkspaceConstants.USERNAME;
import static com.fr.workspace.base.WorkspaceConstants.VT;

public class FunctionalHttpRequest {

    private WorkspaceHttpConnector connector;

    public FunctionalHttpRequest(WorkspaceConnectionInfo connectionInfo) throws Exception {
        connector = new WorkspaceHttpConnector(connectionInfo.getUrl(), connectionInfo.getCertPath(), connectionInfo.getCertSecretKey(), 6);
    }

    /**
     * Sends the user name, the password, the designer build number and COMPATIBLE_PARAMETERS_0
     * with its own name as value. An errorCode in the reply throws WorkspaceCheckException, and
     * empty data throws WorkspaceAuthException.
     */
    public String getToken(WorkspaceConnectionInfo connectionInfo) throws WorkspaceAuthException {
        Map<String, String> params = new HashMap<>();
        String username = connectionInfo.getUserName();
        String password = connectionInfo.getPassword();
        params.put(USERNAME, username);
        params.put(PASSWORD, password);
        params.put(DESIGNER_JAR_VERSION, GeneralUtils.readBuildNO());
        params.put(COMPATIBLE_PARAMETERS_0, COMPATIBLE_PARAMETERS_0);
        JSONObject json = connector.get(CONTROLLER_TOKEN, params);
        errorCheck(json);
        String token = json.getString(RESPONSE_DATA);
        if (StringUtils.isEmpty(token)) {
            throw new WorkspaceAuthException();
        }
        return token;
    }

    private void errorCheck(JSONObject json) {
        if (json.containsKey(RESPONSE_ERROR_CODE)) {
            throw new WorkspaceCheckException(json.getString(RESPONSE_ERROR_CODE), json.getString(RESPONSE_ERROR_MSG, ""));
        }
    }

    /**
     * Unlike getToken, these getters do not look for errorCode and return whatever the data field
     * holds.
     */
    public String getServerVersion() {
        return connector.get(CONTROLLER_VERSION).getString(RESPONSE_DATA);
    }

    public String getServerBranch() {
        return connector.get(CONTROLLER_BRANCH).getString(RESPONSE_DATA);
    }

    public JSONArray getServiceList() {
        return connector.get(CONTROLLER_SERVICE_LIST).getJSONArray(RESPONSE_DATA);
    }

    /**
     * Throws only when errorCode equals NOT_SUPPORT_VT; a reply with any other error code, or with
     * none, passes.
     */
    public void validateVT() {
        JSONObject json = connector.get(VT);
        if (ComparatorUtils.equals(NOT_SUPPORT_VT, json.get(RESPONSE_ERROR_CODE))) {
            throw new RegistEditionException(VT4FR.RemoteDesign);
        }
    }

    /**
     * Failures are logged as a warning and swallowed, so a failed record does not stop create from
     * building the channel.
     */
    public void record(WorkspaceConnectionInfo connectionInfo) {
        Map<String, String> params = new HashMap<>();
        params.put(USERNAME, connectionInfo.getUserName());
        params.put(DESIGNER_JAR_VERSION, GeneralUtils.readBuildNO());
        try {
            connector.get(CONTROLLER_RECORD, params);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().warn("remote design record failure");
        }
    }

    public void release() {
        if (connector != null) {
            connector.close();
        }
    }
}
