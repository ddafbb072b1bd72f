/*
 * Answers the "error" action op by rendering the error.html template without needing a session.
 * The class has a single shared instance, reached through getInstance, and a private constructor.
 */
package com.fr.web.core.service;

import com.fr.base.ServerConfig;
import com.fr.stable.CodeUtils;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ErrorService extends NoSessionIDService {
    public static final ErrorService ERROR_SERVICE = new ErrorService();

    public static ErrorService getInstance(){
        return ERROR_SERVICE;
    }
    private ErrorService(){
    }
    /**
     * 是错误信息处理.
     * @return 该处理器处理的servlet路径与actionOP名值对。
     */
    @Override
    public String actionOP() {
        return "error";
    }

    /**
     * 服务方式
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     * @throws Exception 抛出异常
     */
    @Override
    public void process(HttpServletRequest req,
                        HttpServletResponse res, String sessionID) throws Exception {
        String jspName = "/com/fr/web/core/error.html";

        // Starts from the request's session-id parameters, then adds the server charset,
        // HTML-encoded so it can be placed in the page as text.
        Map params = WebUtils.createSessionIDParameterMap(req);
        params.put("charset",
        		CodeUtils.htmlEncode(ServerConfig.getInstance().getServerCharset()));

        WebUtils.writeOutTemplate(jspName, res, params);
    }
}
