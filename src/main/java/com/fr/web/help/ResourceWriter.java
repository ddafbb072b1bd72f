package com.fr.web.help;

import com.fr.base.ServerConfig;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.general.IOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.ResourceType;
import com.fr.web.file.FileContentProcessorFactory;
import com.fr.web.utils.WebUtils;
import com.fr.workspace.WorkContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class response JS & CSS file.
 */
public class ResourceWriter {
    /**
     * Create.
     *
     * @return This class self.
     */
    public static ResourceWriter create() {
        return new ResourceWriter();
    }

    private ResourceWriter() {

    }

    /**
     * Flush resource.
     *
     * @param req  HttpServletRequest object.
     * @param res  HttpServletResponse object.
     * @param path String resource path.
     * @param isI18N String is I18N.
     * @param encoding String encoding.
     * @throws Exception Exceptions.
     */
    public void flushResource(HttpServletRequest req, HttpServletResponse res, String path, String isI18N, String encoding) throws Exception {
        // Paths rejected by WebUtils.invalidResourcePath produce an empty response with no status
        // or content type set.
        if (WebUtils.invalidResourcePath(path)) {
            return;
        }
        // I18N JavaScript is rendered as a template with the request locale and skips the encoding
        // and content-processor steps below.
        if (validI18nJs(path, isI18N)) {
            createNormalI18NJS(res, WebUtils.getLocale(req), path);

            return;
        }

        // When no encoding is passed, it may be carried in the path as "?encode=X"; the suffix is
        // stripped so the file lookup uses the bare path. Example: "a.css?encode=GBK" becomes path
        // "a.css" with encoding "GBK".
        if (StringUtils.isEmpty(encoding)) {
            final String encodeStr = "?encode=";

            if (path.contains(encodeStr)) {
                String[] pathAndEncode = path.split("\\" + encodeStr);

                // A path ending in "?encode=" with nothing after it splits into one element, so
                // the default charset applies.
                if (ArrayUtils.getLength(pathAndEncode) > 1) {
                    path = pathAndEncode[0];
                    encoding = pathAndEncode[1];
                } else {
                    encoding = "UTF-8";
                }
            } else {
                encoding = "UTF-8";
            }
        }

        // The content type is set from the original path before reading, so it is already on the
        // response even if the resource turns out to be missing.
        ResourceType fileType = WebUtils.setResourceContentType(path, res);

        try {
            InputStream input = readResourceByWeb(path);

            if (input == null) {
                return;
            }

            switch (fileType) {
                case FILE:
                    // Only FILE resources pass through content processors and template rendering;
                    // OTHER resources are copied byte for byte.
                    input = modifyFile(input, path, req);

                    flushFile(res, encoding, input);

                    break;
                case OTHER:
                    //其它文件不对input流进行任何操作，直接返回
                    try (InputStream in = input; OutputStream out = res.getOutputStream()) {
                        Utils.copyBinaryTo(in, out);
                        out.flush();
                    }

                    break;
                // Any other resource type leaves the opened stream unwritten and unclosed.
                default:
            }
        } catch (Exception e) {
            // Errors are logged against the path and swallowed, so the client sees whatever was
            // written before the failure.
            FineLoggerFactory.getLogger().error(path, e);
        }
    }

    /**
     * 通过文件内容处理器修改输出的文件内容，失败时返回原始流
     */
    private InputStream modifyFile(InputStream input, String path, HttpServletRequest req) {
        // On processor failure the original stream is returned, but it may already be partly
        // consumed by the processor.
        try {
            return FileContentProcessorFactory.getInstance().modify(input, path, req);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().debug(e.getMessage(), e);
        }

        return input;
    }

    /**
     * Flush FILE.
     *
     * @param res      HttpServletResponse object.
     * @param encoding String the charset is.
     * @param input    InputStream the input of file.
     * @throws IOException IO exception.
     */
    protected void flushFile(HttpServletResponse res, String encoding, InputStream input) throws IOException {
        PrintWriter out = WebUtils.createPrintWriter(res);

        try {
            // The file is rendered as a template with no variables, so template expressions in JS
            // or CSS are still evaluated.
            TemplateUtils.dealWithTemplate(input, encoding, out, Collections.EMPTY_MAP);
        } finally {
            out.flush();
            out.close();
        }
    }

    /**
     * if valid I18N Js.
     *
     * @param path   String path.
     * @param isI18N String the I18N is?
     * @return boolean valid?
     */
    private boolean validI18nJs(String path, String isI18N) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }

        // Requires isI18N to be exactly "true" (case-insensitive) and a ".js" suffix in any case.
        return Boolean.parseBoolean(isI18N) && path.toLowerCase().endsWith(".js");
    }

    /**
     * read resource by web
     */
    private InputStream readResourceByWeb(String path) {
        InputStream input;

        try {
            if (path == null || path.length() <= 0) {
                return null;
            }

            File file = new File(path);

            //下载文件路径存在
            if (file.exists()) {
                // Existing files are served only when they sit inside the parent directory of the
                // current workspace path; canonical paths resolve ".." and links before the
                // comparison.
                String webRoot = new File(new File(WorkContext.getCurrent().getPath()).getParent()).getCanonicalPath();
                String filePath = file.getCanonicalPath();
                // The trailing separator keeps a sibling such as "/webroot2" from matching the
                // prefix "/webroot".
                String rootPrefix = webRoot.endsWith(File.separator) ? webRoot : webRoot + File.separator;

                if (filePath.equals(webRoot) || filePath.startsWith(rootPrefix)) {
                    return new FileInputStream(file);
                } else {
                    return null;
                }
            }

            // Paths that are not existing files are looked up first as classpath web resources,
            // then under "resources" in the work resource store.
            String decodedPath = path.startsWith("/") ? path : ("/" + path);

            //从web路径读取: the class path only, for readResource would also read any file of the
            // machine, past the web-root check above
            if ((input = IOUtils.getResourceAsStream(decodedPath, ResourceWriter.class)) != null) {
                return input;
            }

            input = new ByteArrayInputStream(WorkContext.getWorkResource().readFully(StableUtils.pathJoin("resources", decodedPath)));

            return input;
        } catch (Exception exp) {
            // Any failure, including a missing resource, is reported as null so the caller writes
            // nothing.
            return null;
        }
    }

    /**
     * Create normal I18N js.
     *
     * @param res    HttpServletResponse object.
     * @param locale Locale object.
     * @param path   String resource path.
     * @throws Exception Exceptions.
     */
    private synchronized void createNormalI18NJS(HttpServletResponse res, Locale locale, String path) throws Exception {
        res.setContentType("text/javascript;charset=" + ServerConfig.getInstance().getServerCharset());

        Calculator calculator = Calculator.createCalculator();

        // Exposes the request locale to the template under "__locale__" for rendering localized
        // text.
        calculator.set("__locale__", locale);

        // the original plain-text of js file...
        String[] jsFiles = new String[]{
                path
        };

        // the plain-text of js file
        String jsContent = IOUtils.concatFiles(jsFiles, ';');
        // rendered Text
        String renderedText = TemplateUtils.render(jsContent, calculator);
        // print the rendered Text...
        PrintWriter pWriter = WebUtils.createPrintWriter(res);

        pWriter.write(renderedText);
        pWriter.flush();
        pWriter.close();
    }
}
