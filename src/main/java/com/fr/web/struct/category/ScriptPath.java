/*
 * Builds a script path and renders it as a `<script>` tag. By default the tag points at the
 * servlet's file endpoint, with path, file type and parser sent as query parameters, and an
 * optional injected modificator can edit those parameters before rendering. The `tryBuildOutside`
 * method instead produces a tag pointing straight at the configured CDN, but only when the CDN is
 * on at call time.
 */
package com.fr.web.struct.category;

import com.fr.common.annotations.Open;
import com.fr.web.struct.Path;
import com.fr.web.struct.extra.PathParameterModificator;

import java.util.LinkedHashMap;
import java.util.Map;

@Open
public class ScriptPath extends Path {

    /**
     * Shared placeholder that renders nothing.
     */
    public static final ScriptPath EMPTY = new ScriptPath() {
        @Override
        public String toHtmlTag() {
            return "";
        }
    };

    public static ScriptPath build(String path) {
        return new ScriptPath(path);
    }

    public static ScriptPath build(String path, FileType type) {
        return new ScriptPath(path, type);
    }

    public static ScriptPath build(String path, ParserType type) {
        return new ScriptPath(path, type);
    }

    public static ScriptPath build(String path, FileType fileType, ParserType parserType) {
        return new ScriptPath(path, fileType, parserType);
    }

    /**
     * The CDN switch is read once, here. Changing it later doesn't alter paths already built. The
     * CDN variant overrides `toHtmlTag`, so any injected modificator is ignored, and the CDN path
     * is prefixed verbatim without a separator.
     */
    public static ScriptPath tryBuildOutside(String path) {
        ScriptPath scriptPath = new ScriptPath(path) {
            @Override
            public String toHtmlTag() {
                return String.format(
                        "<script type=\"text/javascript\" src=\"%s%s\"></script>",
                        ResourceConf.getInstance().getCDNPath(),
                        this.path
                );
            }
        };
        return ResourceConf.getInstance().isTurnOnCDN() ? scriptPath : new ScriptPath(path);
    }

    private ScriptPath() {

    }

    /**
     * Optional hook; stays null unless `injectPathParameterModificator` is called, in which case
     * the standard query parameters are rendered.
     */
    private PathParameterModificator modificator = null;

    private ScriptPath(String path) {
        super(path);
    }

    private ScriptPath(String path, FileType type) {
        super(path, type);
    }

    private ScriptPath(String path, ParserType type) {
        super(path, type);
    }

    private ScriptPath(String path, FileType fileType, ParserType parserType) {
        super(path, fileType, parserType);
    }

    public void injectPathParameterModificator(PathParameterModificator modificator) {
        this.modificator = modificator;
    }

    @Override
    public String toHtmlTag() {
        // A `LinkedHashMap` keeps the parameters in insertion order, so the query reads path,
        // type, parser, followed by anything the modificator adds.
        Map<String, String> parameterMap = new LinkedHashMap<String, String>();
        parameterMap.put("path", this.path);
        parameterMap.put("type", this.fileType.getText());
        parameterMap.put("parser", this.parserType.getText());

        if (modificator != null) {
            modificator.modifyParameterMap(parameterMap);
        }

        // `${fineServletURL}` is emitted literally as a placeholder for later substitution; it
        // isn't resolved here.
        return String.format("<script type=\"text/javascript\" src=\"${fineServletURL}/file?%s\"></script>", combineQueryString(parameterMap));
    }

    /**
     * Joins entries as key=value separated by `&`, with no trailing separator; for example,
     * `{path=p, type=t, parser=q}` gives `path=p&type=t&parser=q`. An empty map gives an empty
     * string.
     */
    private String combineQueryString(Map<String, String> parameterMap) {
        StringBuilder result = new StringBuilder();

        int i = 0;
        int size = parameterMap.size();
        for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
            result.append(entry.getKey()).append("=").append(entry.getValue());
            if (i < size - 1) {
                result.append("&");
            }
            i++;
        }

        return result.toString();
    }
}
