package com.fr.web.struct;

import com.fr.web.struct.category.FileType;
import com.fr.web.struct.category.ParserType;

/**
 * A web resource a page loads, written into the page as the tag that loads it. Without a type
 * it is a plain file served as it is.
 */
public abstract class Path {

    protected String path;
    protected FileType fileType = FileType.PLAIN;
    protected ParserType parserType = ParserType.PLAIN;

    protected Path() {
    }

    protected Path(String path) {
        this.path = path;
    }

    protected Path(String path, FileType fileType) {
        this.path = path;
        this.fileType = fileType;
    }

    protected Path(String path, ParserType parserType) {
        this.path = path;
        this.parserType = parserType;
    }

    protected Path(String path, FileType fileType, ParserType parserType) {
        this.path = path;
        this.fileType = fileType;
        this.parserType = parserType;
    }

    /**
     * The HTML tag that loads the resource.
     */
    public abstract String toHtmlTag();
}
