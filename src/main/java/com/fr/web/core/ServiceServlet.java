package com.fr.web.core;

import com.fr.log.FineLoggerFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.Service;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.web.core.service.ErrorService;
import com.fr.web.core.service.LayoutService;
import com.fr.web.help.ResourceWriter;
import com.fr.web.utils.ThreadLocalUtils;
import com.fr.web.utils.WebUtils;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet of the program's web services, at {@value #PATH} in the web context. A request to
 * {@value #PATH}{@value #FILE}{@code ?path=…} gets the resource through {@link ResourceWriter};
 * any other is handed to the service (built in, or added by a plugin) whose op is the request's
 * "op" parameter. A failing service answers with the error page, or with the error as JSON when
 * the request was made by a script ({@code X-Requested-With: XMLHttpRequest}).
 */
public class ServiceServlet extends HttpServlet {

    public static final String PATH = "/decision";
    public static final String FILE = "/file";

    private static final long serialVersionUID = 6195287513853460931L;

    private static final Service[] BUILT_IN = {ErrorService.getInstance(), new LayoutService()};

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
        try {
            if (FILE.equals(req.getPathInfo())) {
                ResourceWriter.create().flushResource(req, res, WebUtils.getHTTPRequestParameter(req, "path"), null, null);
                return;
            }
            Service service = find(WebUtils.getHTTPRequestParameter(req, "op"));
            if (service == null) {
                res.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            service.process(req, res, WebUtils.getHTTPRequestParameter(req, "sessionID"));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            if (!res.isCommitted()) {
                res.reset();
            }
            if ("XMLHttpRequest".equals(req.getHeader("X-Requested-With"))) {
                HandlerMethodHelper.postErrorMessageWithJSONObject(req, res, e.getMessage(), e);
            } else {
                HandlerMethodHelper.postErrorMessageOnPC(req, res, e.getMessage(), e);
            }
        } finally {
            ThreadLocalUtils.clear();
        }
    }

    private static Service find(String op) {
        if (StringUtils.isEmpty(op)) {
            return null;
        }
        for (Service service : BUILT_IN) {
            if (op.equals(service.actionOP())) {
                return service;
            }
        }
        ExtraClassManagerProvider manager = PluginModule.getAgent(PluginModule.ExtraCore);
        if (manager != null) {
            for (Service service : manager.getServices()) {
                if (op.equals(service.actionOP())) {
                    return service;
                }
            }
        }
        return null;
    }
}
