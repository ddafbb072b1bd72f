/*
 * Turns a request failure into one of three responses: a JSON object, an HTML error page, or a
 * JavaScript alert. The JSON and page paths both build their exception text with
 * createThrowableMessage. That text is the throwable plus at most ten stack frames, or one
 * localized generic message when secured responses are switched on. Page output fills a string map
 * with localized labels, the encoded message, any solution text and the exception text. It then
 * renders a classpath template, or the administrator's configured template or redirect when one is
 * set, and falls back to the built-in template if that fails. Write errors are logged and never
 * rethrown to the caller.
 */
package com.fr.web.core;

import com.fr.base.ServerConfig;
import com.fr.base.TemplateUtils;
import com.fr.cluster.ClusterBridge;
import com.fr.config.ServerPreferenceConfig;
import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.restriction.MemoryAlarmException;
import com.fr.security.WebSecurityConfig;
import com.fr.stable.CodeUtils;
import com.fr.stable.FRException;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.web.SolutionCenter;
import com.fr.web.core.error.MessageFacade;
import com.fr.web.core.error.MessageFacadeUtils;
import com.fr.web.factory.WebletFactory;
import com.fr.web.utils.WebUtils;
import com.fr.workspace.WorkContext;
import com.fr.workspace.Workspace;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HandlerMethodHelper {
    private static final String DEFAULT_ERROR_TEMPLATE = "/com/fr/web/core/errorIframe.html";
    private static final String AVAILABLE_ERROR_TEMPLATE = "/com/fr/web/core/unavailable.html";
    /**
     * Sentinel meaning "no code"; isValidErrorCode treats it the same as an empty string, so
     * neither adds an errorCode key to the JSON.
     */
    private static final String DEFAULT_ERROR_CODE = "-1";
    private static final String EXCEPTION_KEY = "exception";
    private static final int MAX_STACK_DEPTH = 10;
    /**
     * Read once when the class loads; cluster-mode exception text is prefixed with this node id.
     */
    private static final String NODE_ID = ClusterBridge.getView().getCurrentId();

    /**
     * Writes a single JSON line with message, exception and, when valid, errorCode. The errorCode
     * string doubles as the fallback exception text: an FRException with code 500 and no cause
     * yields exception "500".
     */
    private static void createJSONObject(HttpServletResponse response, String msg, Throwable t, String errorCode) {
        JSONObject jo = new JSONObject();
        PrintWriter pw = null;
        try {
            pw = WebUtils.createPrintWriter(response);

            if (isValidErrorCode(errorCode)) {
                jo.put("errorCode", errorCode);
            }
            jo.put("message", msg);
            jo.put(EXCEPTION_KEY, createThrowableMessage(t, errorCode));
            pw.println(jo);

            pw.flush();
            pw.close();

        } catch (Exception e) {
            jo.put(EXCEPTION_KEY, createThrowableMessage(t, errorCode));
        } finally {
            if (pw != null) {
                pw.flush();
                pw.close();
            }
        }
    }

    private static boolean isValidErrorCode(String errorCode) {
        return StringUtils.isNotEmpty(errorCode) && !DEFAULT_ERROR_CODE.equals(errorCode);
    }

    /**
     * A null throwable yields defaultMsg instead of a stack trace; the secured-response check
     * comes first, so no caller-supplied text leaks through when it is on.
     */
    private static String createThrowableMessage(Throwable t, String defaultMsg) {
        if (WebSecurityConfig.getInstance().isSecuredResponse()) {
            return InterProviderFactory.getProvider().getLocText("Dec-Error_Default-Message");
        }
        return t == null ? defaultMsg : createThrowableMessage(t);

    }

    /**
     * Example: a throwable with 25 frames prints its toString line followed by only the first 10
     * "\tat" lines.
     */
    private static String createThrowableMessage(Throwable t) {
        if (WebSecurityConfig.getInstance().isSecuredResponse()) {
            return InterProviderFactory.getProvider().getLocText("Dec-Error_Default-Message");
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        ps.println(t);

        StackTraceElement[] messages = t.getStackTrace();
        int length = Math.min(messages.length, MAX_STACK_DEPTH);
        for (int i = 0; i < length; i++) {
            ps.println("\tat " + messages[i]);
        }

        try {
            // The stream is closed in finally only after toString has copied its bytes, so the
            // returned text is complete.
            return ClusterBridge.isClusterMode() ? InterProviderFactory.getProvider().getLocText("Fine-Dec_Error_Node", new String[]{NODE_ID}).concat(baos.toString()) : baos.toString();
        } finally {
            ps.flush();
            ps.close();
        }

    }

    /**
     * Handles the configured error template. A value that does not end in ".html" is a redirect
     * target: "/err" under context "/app" becomes "/app/err" and is posted through the
     * errorPostRedirect template. Any other value is a file path joined to the parent folder of
     * the workspace path. Callers must catch the thrown exceptions and fall back to a built-in
     * page.
     */
    private static void userDefineHandler(HttpServletRequest req, HttpServletResponse res, Map hash) throws Exception {
        Workspace env = WorkContext.getCurrent();
        if (env == null) {
            throw new IllegalStateException("Env is null..");
        }

        String errortemplate = ServerPreferenceConfig.getInstance().getErrorTemplate();

        if (StringUtils.isNotEmpty(errortemplate) && !errortemplate.endsWith(".html")) {
            if (errortemplate.length() > 0 && errortemplate.charAt(0) == '/') {
                errortemplate = req.getContextPath() + errortemplate;
            }
            hash.put("redirectURL", errortemplate);
            WebUtils.writeOutTemplate(DEFAULT_ERROR_TEMPLATE.replace("errorIframe", "errorPostRedirect"), res, hash);
        } else {
            String envPath = env.getPath();
            // 获取模板所在目录，即环境home
            File envFile = new File(envPath);

            File errorFile = new File(StableUtils.pathJoin(envFile.getParent(), errortemplate));
            PrintWriter pw = WebUtils.createPrintWriter(res);
            TemplateUtils.dealWithTemplate(new FileInputStream(errorFile), "UTF-8", pw, hash);
            pw.flush();
            pw.close();
        }
    }

    /**
     * 出现异常时将错误重定向页面写入
     */
    public static void postTemplateOnPC(HttpServletRequest req, HttpServletResponse res, String urlLine, Throwable e, String webler) {
        // Ignores urlLine and e; the embedded weblet named by webler produces the whole response,
        // and its failures are only logged.
        Weblet weblet = WebletFactory.createEmbeddedWeblet(webler);
        try {
            weblet.dealWeblet(req, res);
        } catch (Exception ee) {
            FineLoggerFactory.getLogger().error(ee.getMessage(), ee);
        }
    }

    /**
     * 以JSON形式输出错误信息
     */
    public static void postErrorMessageWithJSONObject(HttpServletRequest req, HttpServletResponse res, String urlLine, Throwable e) {
        // Only IntelligenceRuntimeException carries its own code; any other throwable keeps the
        // sentinel, so the JSON has no errorCode key.
        String errorCode = DEFAULT_ERROR_CODE;
        if (e instanceof IntelligenceRuntimeException) {
            errorCode = ((IntelligenceRuntimeException) e).errorCode();
        }
        createJSONObject(res, urlLine, e, errorCode);
    }

    /**
     * 以JSON形式输出错误信息
     */
    public static void postErrorMessageWithJSONObject(HttpServletRequest req, HttpServletResponse res, FRException e) {
        // The cause, not the FRException itself, supplies the stack text. A code of -1 becomes
        // "-1" and is therefore omitted.
        String msg = e.getMessage();
        Throwable t = e.getCause();
        int errorCode = e.getErrorCode();
        createJSONObject(res, msg, t, errorCode + "");
    }

    static void solveWebletOnPC(HttpServletRequest req, HttpServletResponse res, String urlLine, Weblet weblet) {
        try {
            weblet.dealWeblet(req, res);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

    }

    static void postErrorMessageOnPC(HttpServletRequest req, HttpServletResponse res,
                                     String urlLine, Throwable e) {
        // Memory alarms get the lighter unavailable page, which skips solution lookup and stack
        // formatting.
        if (e instanceof MemoryAlarmException) {
            postAvailableErrorMessageOnPC(req, res, urlLine);
            return;
        }
        postDefaultErrorMessageOnPC(req, res, urlLine, e);
    }

    static void postErrorMessageOnPC(HttpServletRequest req, HttpServletResponse res,
                                     String urlLine, Throwable e, String errorTemplate) {
        // Starts from an empty map, so the page gets no tab labels, unlike the default path.
        postErrorMessageOnPC(req, res, urlLine, e, errorTemplate, new HashMap<String, String>());
    }

    /**
     * The reason is HTML-encoded because it is placed into markup; a null urlLine is stored as
     * null rather than encoded.
     */
    private static void postAvailableErrorMessageOnPC(HttpServletRequest req, HttpServletResponse res, String urlLine) {
        Map<String, String> hash = new HashMap<String, String>();
        hash.put("result", InterProviderFactory.getFrontProvider().getLocText("Fine-Engine_Error_Page_Result"));
        // 异常信息
        hash.put("reason", urlLine == null ? null : CodeUtils.htmlEncode(urlLine));
        // 解决方案
        hash.put("solution", "");

        writeOutErrorTemplate(req, res, AVAILABLE_ERROR_TEMPLATE, hash);
    }

    private static void postDefaultErrorMessageOnPC(HttpServletRequest req, HttpServletResponse res, String urlLine, Throwable e) {
        Map<String, String> hash = new HashMap<String, String>();
        hash.put("errorTip", InterProviderFactory.getFrontProvider().getLocText("Fine-Engine_Error_Tip"));
        hash.put("exceptionTab", InterProviderFactory.getFrontProvider().getLocText("Fine-Engine_Detail_Message"));
        hash.put("solutionTab", InterProviderFactory.getFrontProvider().getLocText("Fine-Engine_Error_Solution"));

       postErrorMessageOnPC(req, res, urlLine, e, DEFAULT_ERROR_TEMPLATE, hash);
    }

    /**
     * Shared renderer for all HTML error pages. The hash may already hold labels from the caller
     * and gains message, solution and exception entries here.
     */
    private static void postErrorMessageOnPC(HttpServletRequest req, HttpServletResponse res,
                                             String urlLine, Throwable e, String errorTemplate, Map<String, String> hash) {
        // Normalizing null to "" keeps the htmlEncode, parse and escape calls below from receiving
        // null.
        if (urlLine == null) {
            urlLine = "";
        }

        MessageFacade mf = MessageFacadeUtils.parse(urlLine, e);
        String solution = SolutionCenter.getInstance().findSolution(mf, WebUtils.getLocale(req));
        if (StringUtils.isNotEmpty(solution)) {
            // Backslashes are stripped from the solution text, so a stored "a\\b" is shown as
            // "ab".
            hash.put("solution", solution.replaceAll("\\\\", ""));
        }

        hash.put("message", CodeUtils.htmlEncode(urlLine));
        hash.put("duration", ProductConstants.HISTORY);
        hash.put("companyname", ProductConstants.COMPANY_NAME);
        try {
            // 从url中获取参数.
            if (req.getParameter("frload") != null) {
                PrintWriter pw = WebUtils.createPrintWriter(res);
                // 转义后写入JS字符串字面量
                String escaped = urlLine.replace("\\", "\\\\").replace("\"", "\\\"")
                        .replace("\r", "\\r").replace("\n", "\\n");
                pw.println("alert(\"" + escaped + "\")");
                pw.flush();
                pw.close();

                return;
            }

            // Encoded like the message: the stack text repeats the message and lands in HTML too.
            hash.put(EXCEPTION_KEY, CodeUtils.htmlEncode(createThrowableMessage(e, "")));
            hash.put("charset", CodeUtils.htmlEncode(ServerConfig.getInstance().getServerCharset()));
            hash.put("title", InterProviderFactory.getProvider().getLocText("Fine-Engine_Error_Page", WebUtils.getLocale(req)));

            // A caller may pass a blank template name; the default iframe page is used then.
            if (StringUtils.isBlank(errorTemplate)) {
                errorTemplate = DEFAULT_ERROR_TEMPLATE;
            }

            if (StringUtils.isNotEmpty(ServerPreferenceConfig.getInstance().getErrorTemplate())) {
                try {
                    // A failed custom template falls back to the built-in page with the same map,
                    // which may already carry a redirectURL entry.
                    userDefineHandler(req, res, hash);
                } catch (Exception ee) {
                    writeOutErrorTemplate(req, res, errorTemplate, hash);
                    FineLoggerFactory.getLogger().error(ee.getMessage(), ee);
                }
            } else {
                writeOutErrorTemplate(req, res, errorTemplate, hash);
            }
        } catch (IOException e2) {
            FineLoggerFactory.getLogger().error(e2.getMessage(), e2);
        }

    }

    /**
     * Swallows IOException after logging, so callers treat page output as best effort.
     */
    private static void writeOutErrorTemplate(HttpServletRequest req, HttpServletResponse res, String errorTemplate, Map<String, String> hash) {
        try {
            WebUtils.writeOutTemplate(errorTemplate, res, hash);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

}
