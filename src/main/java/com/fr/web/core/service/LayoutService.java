/*
 * Renders a layout template chosen by the request's cmd parameter and writes it straight to the
 * response, passing the same cmd to the template as layoutType.
 */
package com.fr.web.core.service;

import com.fr.base.TemplateUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 根据 cmd 参数输出对应的布局 html 模板。
 */
public class LayoutService extends NoSessionIDService {

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        // A missing or blank cmd, or one containing "..", ends the call with nothing written to
        // the response.
        if (StringUtils.isBlank(cmd)) {
            return;
        }
        // 不允许跳出布局模板目录
        if (cmd.contains("..")) {
            return;
        }
        Map parameter = new HashMap();
        parameter.put("layoutType", cmd);

        PrintWriter writer = WebUtils.createPrintWriter(res);
        // For cmd "border", the template read is /com/fr/web/core/js/layout/border.html.
        TemplateUtils.dealWithTemplate("/com/fr/web/core/js/layout/" + cmd + ".html", writer, parameter);
        // Flush before close so all rendered output reaches the response.
        writer.flush();
        writer.close();

    }

    @Override
    public String actionOP() {
        return "__layout__";
    }
}
