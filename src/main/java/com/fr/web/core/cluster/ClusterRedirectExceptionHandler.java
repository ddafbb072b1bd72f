/*
 * Turns a failed forward to another cluster node into an error page for the caller. Each public
 * entry point logs the node id and picks a localized headline: one for a timeout, and one shared
 * by blocked nodes, missing nodes and bad status codes. htmlError then fills a classpath HTML
 * template with result, reason and solution texts and prints it to the response. A separate path
 * posts a message naming the node, throttled per node through a shared state-hub store that keeps
 * the time of the last message.
 */
package com.fr.web.core.cluster;

import com.fr.base.TemplateUtils;
import com.fr.general.IOUtils;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.message.BaseMessage;
import com.fr.message.impl.BaseMessagePoolImpl;
import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ClusterRedirectExceptionHandler {
    private static final String NODE_MSG = "#nodename#";
    /**
     * Template id placed in the message's phone payload under "#template_id#".
     */
    private static final int MSG_ID = 90;
    private static final String JUMP_PATH = "intelligence/cluster";
    private final String NODE_NOTIFY_TIME = "cluster_redirect_exception_handler_node_notify_time";
    /**
     * Minimum gap, in milliseconds, between two messages about the same node; it is compared with
     * differences of System.currentTimeMillis().
     */
    private long maxSendTimeOut = 60 * 1000L;

    public void setMaxSendTimeOut(long maxSendTimeOut) {
        this.maxSendTimeOut = maxSendTimeOut;
    }

    public long getMaxSendTimeOut() {
        return this.maxSendTimeOut;
    }

    /**
     * Blocked nodes, missing nodes and bad status codes all end on the same node-error page; only
     * the log line differs.
     */
    public void nodeOnBlock(String nodeId, HttpServletRequest request, HttpServletResponse response) throws Exception {
        FineLoggerFactory.getLogger().error("[Cluster] try redirect node on block node id : {} ", nodeId);
        this.nodeStatusError(request, response, nodeId);
    }

    public void redirectNodeNoExist(String nodeId, HttpServletRequest request, HttpServletResponse response) throws Exception {
        FineLoggerFactory.getLogger().error("[Cluster] try redirect node no exist node id : {}", nodeId);
        this.nodeStatusError(request, response, nodeId);
    }

    public void errorRedirectStatus(String nodeId, int status, HttpServletRequest request, HttpServletResponse response) throws Exception {
        FineLoggerFactory.getLogger().error("[Cluster] try redirect node return error status, statue {} , node id : {} ", status, nodeId);
        this.nodeStatusError(request, response, nodeId);
    }

    /**
     * Only a timeout gets its own headline on the error page.
     */
    public void redirectTimeout(String nodeId, HttpServletRequest request, HttpServletResponse response) throws Exception {
        FineLoggerFactory.getLogger().error("[Cluster] try redirect node return error status,  node id : {} ", nodeId);
        this.nodeRedirectTimeout(nodeId, request, response);
    }

    private void nodeRedirectTimeout(String nodeId, HttpServletRequest request, HttpServletResponse response) throws Exception {
        this.htmlError("Fine-Core_Cluster_Redirect_Node_Timeout", nodeId, request, response);
    }

    private void nodeStatusError(HttpServletRequest request, HttpServletResponse response, String nodeId) throws Exception {
        this.htmlError("Fine-Core_Cluster_Redirect_Node_Error", nodeId, request, response);
    }

    /**
     * The template is read from the classpath and rendered on every call, and the request locale
     * picks the language of each text.
     */
    private void htmlError(String msgTip, String nodeId, HttpServletRequest request, HttpServletResponse response) throws Exception {
        Locale locale = request.getLocale();
        HashMap<String, String> values = new HashMap();
        values.put("result", InterProviderFactory.getProvider().getLocText(msgTip, locale));
        values.put("reason", InterProviderFactory.getProvider().getLocText("Fine-Core_Cluster_Redirect_Node_Error_Detail", locale));
        values.put("solution", InterProviderFactory.getProvider().getLocText("Fine-Core_Cluster_Redirect_Node_Error_Detail", locale));
        String path = "/com/fr/web/controller/decision/entrance/resources/error.html";
        String html = IOUtils.readResourceAsString(path);
        // Replaces the template placeholders with the result, reason and solution entries of the
        // map.
        html = TemplateUtils.renderParameter4Tpl(html, values);
        WebUtils.printAsString(response, html);
    }

    private void messageTip(String nodeId) {
        // Check, post, then record: the timestamp is written only after the message is inserted,
        // so a failure before that point leaves the node eligible on the next call.
        if (this.shouldNodeNotifyTime(nodeId)) {
            // The localized content takes the node id as its argument, and the message links to
            // the cluster page path.
            BaseMessage msg = BaseMessage.createBaseMessage(InterProviderFactory.getProvider().getLocText("Fine-Core_Cluster_Redirect_Node_Error_Content", new String[]{nodeId}), "intelligence/cluster");
            JSONObject jo = JSONObject.create();
            jo.put("#template_id#", MSG_ID);
            jo.put("#nodename#", nodeId);
            msg.setPhoneJSONObject(jo);
            BaseMessagePoolImpl.getInstance().insertMessage(msg);
            this.updateNodeNotifyTime(nodeId);
        }
    }

    private void updateNodeNotifyTime(String nodeId) {
        StateHubService service = StateHubManager.applyForService("cluster_redirect_exception_handler_node_notify_time");

        try {
            service.put(nodeId, System.currentTimeMillis());
        } catch (Exception e) {
            // A failed write is logged and dropped, so the next check finds the old time or none
            // and may send another message.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

    }

    /**
     * Returns true when the node has no recorded time or the gap is strictly greater than
     * maxSendTimeOut. With the 60000 ms default, a last message at 1,000,000 blocks a call at
     * 1,060,000 (gap 60,000) but allows one at 1,060,001.
     */
    private boolean shouldNodeNotifyTime(String nodeId) {
        StateHubService service = StateHubManager.applyForService("cluster_redirect_exception_handler_node_notify_time");

        try {
            Long notifyTime = (Long)service.get(nodeId);
            if (notifyTime == null) {
                return true;
            } else {
                long interval = System.currentTimeMillis() - notifyTime;
                return interval > this.maxSendTimeOut;
            }
        } catch (Exception e) {
            // A read failure also allows the message, so a broken store leads to repeated messages
            // rather than no message.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return true;
        }
    }
}
