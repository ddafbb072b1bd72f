/*
 * Builds a stylesheet path and renders it as a `<link>` tag, mirroring `ScriptPath` without the
 * parameter-modificator hook. Normally the href targets the servlet file endpoint with path, file
 * type and parser in the query. The `tryBuildOutside` method points the href at the CDN base path
 * instead when the CDN is enabled at build time.
 */
package com.fr.web.struct.category;

import com.fr.common.annotations.Open;
import com.fr.web.struct.Path;

@Open
public class StylePath extends Path {

    /**
     * Shared placeholder whose tag is the empty string.
     */
    public static final StylePath EMPTY = new StylePath() {
        @Override
        public String toHtmlTag() {
            return "";
        }
    };

    public static StylePath build(String path) {
        return new StylePath(path);
    }

    public static StylePath build(String path, FileType type) {
        return new StylePath(path, type);
    }

    public static StylePath build(String path, ParserType type) {
        return new StylePath(path, type);
    }

    public static StylePath build(String path, FileType fileType, ParserType parserType) {
        return new StylePath(path, fileType, parserType);
    }

    /**
     * The CDN flag is checked once at construction. When it is on, the href is the CDN path
     * concatenated directly with the resource path; otherwise a plain endpoint path is returned.
     */
    public static StylePath tryBuildOutside(String path) {
        StylePath stylePath = new StylePath(path) {
            @Override
            public String toHtmlTag() {
                return String.format(
                        "<link rel=\"stylesheet\" type=\"text/css\" href=\"%s%s\"/>",
                        ResourceConf.getInstance().getCDNPath(),
                        this.path
                );
            }
        };
        return ResourceConf.getInstance().isTurnOnCDN() ? stylePath : new StylePath(path);
    }

    private StylePath() {

    }

    private StylePath(String path) {
        super(path);
    }

    private StylePath(String path, FileType type) {
        super(path, type);
    }

    private StylePath(String path, ParserType type) {
        super(path, type);
    }

    private StylePath(String path, FileType fileType, ParserType parserType) {
        super(path, fileType, parserType);
    }

    @Override
    public String toHtmlTag() {
        // Parameter order is fixed as path, type, parser. `${fineServletURL}` stays a literal
        // placeholder for later substitution.
        return String.format("<link rel=\"stylesheet\" type=\"text/css\" href=\"${fineServletURL}/file?path=%s&type=%s&parser=%s\"/>", this.path, this.fileType.getText(), this.parserType.getText());
    }
}
