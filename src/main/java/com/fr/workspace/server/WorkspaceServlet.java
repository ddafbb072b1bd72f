package com.fr.workspace.server;

import com.fr.general.IOUtils;
import com.fr.json.JSONObject;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.log.FineLoggerFactory;
import com.fr.security.JwtUtils;
import com.fr.security.SecurityConfig;
import com.fr.security.encryption.transmission.TransmissionEncryptors;
import com.fr.stable.StringUtils;
import com.fr.stub.PlatformSignInStandIn;
import com.fr.workspace.WorkContext;
import com.fr.workspace.engine.base.FineObjectPool;
import com.fr.workspace.engine.client.heartbeart.WorkspaceHeartbeat;
import com.fr.workspace.engine.rpc.WorkspaceServerInvoker;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static com.fr.workspace.base.WorkspaceConstants.CONTROLLER_CHANNEL;
import static com.fr.workspace.base.WorkspaceConstants.CONTROLLER_CHECK;
import static com.fr.workspace.base.WorkspaceConstants.CONTROLLER_PREFIX;
import static com.fr.workspace.base.WorkspaceConstants.CONTROLLER_RECORD;
import static com.fr.workspace.base.WorkspaceConstants.CONTROLLER_TOKEN;
import static com.fr.workspace.base.WorkspaceConstants.CONTROLLER_VERIFY;
import static com.fr.workspace.base.WorkspaceConstants.CONTROLLER_VERSION;
import static com.fr.workspace.base.WorkspaceConstants.DESIGNER_JAR_VERSION;
import static com.fr.workspace.base.WorkspaceConstants.FRONT_SEED;
import static com.fr.workspace.base.WorkspaceConstants.FRONT_SM4KEY;
import static com.fr.workspace.base.WorkspaceConstants.NOT_SUPPORT_VT;
import static com.fr.workspace.base.WorkspaceConstants.PASSWORD;
import static com.fr.workspace.base.WorkspaceConstants.RESPONSE_DATA;
import static com.fr.workspace.base.WorkspaceConstants.RESPONSE_ERROR_CODE;
import static com.fr.workspace.base.WorkspaceConstants.RESPONSE_ERROR_MSG;
import static com.fr.workspace.base.WorkspaceConstants.TRANSMISSION_ENCRYPTION;
import static com.fr.workspace.base.WorkspaceConstants.USERNAME;
import static com.fr.workspace.base.WorkspaceConstants.VT;

/**
 * The server side of remote design, at {@value #PATH} in the web context: the handshakes that a
 * designer makes before it connects, answered as JSON {@code {"data": …}}, and the channel whose
 * request bodies are the designer's calls, run by {@link WorkspaceServerInvoker}.
 * <ul>
 * <li>{@code /check}: the transmission encryption of passwords and its keys;</li>
 * <li>{@code /version}: the workspace version;</li>
 * <li>{@code /token} and {@code /verify}: a JWT for the user, or empty data for a wrong
 * password;</li>
 * <li>{@code /vt}: whether the edition allows remote design (an error code when not);</li>
 * <li>{@code /record}: notes a designer's connection;</li>
 * <li>{@code /channel}: runs a call.</li>
 * </ul>
 * While the servlet runs, it is the work context's message handler, and the workspace heartbeat
 * tracks the connected designers.
 */
public class WorkspaceServlet extends HttpServlet {

    public static final String PATH = "/decision" + CONTROLLER_PREFIX;

    private static final long serialVersionUID = -4383215402906254237L;

    @Override
    public void init() {
        SecurityConfig.getInstance().initFrontSeed();
        SecurityConfig.getInstance().initSM4Key();
        WorkContext.setMessageHandler(new WorkspaceServerInvoker());
        WorkspaceHeartbeat heartbeat = FineObjectPool.getInstance().getServerPool().get(WorkspaceHeartbeat.class);
        if (heartbeat != null) {
            try {
                heartbeat.start();
            } catch (Exception e) {
                // the heartbeat keeps its beats in the state service
                FineLoggerFactory.getLogger().error("The workspace heartbeat did not start: " + e.getMessage(), e);
            }
        }
    }

    @Override
    public void destroy() {
        WorkspaceHeartbeat heartbeat = FineObjectPool.getInstance().getServerPool().get(WorkspaceHeartbeat.class);
        if (heartbeat != null) {
            try {
                heartbeat.stop();
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        WorkContext.setMessageHandler(null);
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
        String path = StringUtils.isEmpty(req.getPathInfo()) ? StringUtils.EMPTY : req.getPathInfo();
        if (CONTROLLER_CHANNEL.equals(path)) {
            byte[] result = WorkContext.handleMessage(IOUtils.inputStream2Bytes(req.getInputStream()));
            res.setContentType("application/octet-stream");
            res.setContentLength(result.length);
            OutputStream out = res.getOutputStream();
            out.write(result);
            out.flush();
            return;
        }
        JSONObject reply;
        if (CONTROLLER_CHECK.equals(path)) {
            reply = data(JSONObject.create()
                    .put(TRANSMISSION_ENCRYPTION, TransmissionEncryptors.getInstance().getCurrentTransmissionEncryption().getType())
                    .put(FRONT_SEED, SecurityConfig.getInstance().getFrontSeed())
                    .put(FRONT_SM4KEY, SecurityConfig.getInstance().getSM4Key()));
        } else if (CONTROLLER_VERSION.equals(path)) {
            reply = data(WorkContext.getVersion());
        } else if (CONTROLLER_TOKEN.equals(path) || CONTROLLER_VERIFY.equals(path)) {
            reply = data(signIn(req.getParameter(USERNAME), req.getParameter(PASSWORD)));
        } else if (VT.equals(path)) {
            reply = edition();
        } else if (CONTROLLER_RECORD.equals(path)) {
            FineLoggerFactory.getLogger().info("Remote designer of {} (version {}) connected from {}.",
                    req.getParameter(USERNAME), req.getParameter(DESIGNER_JAR_VERSION), req.getRemoteAddr());
            reply = data(true);
        } else {
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        res.setContentType("application/json;charset=UTF-8");
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        res.setContentLength(bytes.length);
        res.getOutputStream().write(bytes);
    }

    /**
     * The token of the user, or empty when the password is wrong or cannot be decrypted.
     */
    private static String signIn(String user, String encryptedPassword) {
        if (StringUtils.isEmpty(user) || StringUtils.isEmpty(encryptedPassword)) {
            return StringUtils.EMPTY;
        }
        String password;
        try {
            password = TransmissionEncryptors.getInstance().decrypt(encryptedPassword);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().warn("Remote design sign-in of {}: the password cannot be decrypted.", user);
            return StringUtils.EMPTY;
        }
        if (!PlatformSignInStandIn.signIn(user, password)) {
            FineLoggerFactory.getLogger().warn("Remote design sign-in of {} refused.", user);
            return StringUtils.EMPTY;
        }
        return JwtUtils.createDefaultJWT(user);
    }

    private static JSONObject edition() {
        try {
            VT4FR.RemoteDesign.checkSupport();
            return data(true);
        } catch (RegistEditionException e) {
            return JSONObject.create().put(RESPONSE_ERROR_CODE, NOT_SUPPORT_VT).put(RESPONSE_ERROR_MSG, e.getMessage());
        }
    }

    private static JSONObject data(Object data) {
        return JSONObject.create().put(RESPONSE_DATA, data);
    }
}
