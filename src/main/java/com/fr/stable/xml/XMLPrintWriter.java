package com.fr.stable.xml;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes XML through chained calls: {@code startTAG("A").attr("k", 1).textNode("x").end()}.
 * Attributes go to the start tag that is still open; a null attribute value is left out, and a
 * repeated name replaces the earlier value. An element with no content is written as
 * {@code <A/>}. Child elements are indented, except inside elements that hold text, so that
 * {@link XMLableReader} reads back exactly the text written. I/O errors are thrown as
 * {@link UncheckedIOException}.
 */
public class XMLPrintWriter {

    private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    private static final String INDENT = "  ";
    private static final String LINE = "\n";

    private final Writer out;
    private final Deque<Element> elements = new ArrayDeque<Element>();
    /** Attributes of the start tag not yet closed, or null when no start tag is open. */
    private Map<String, String> pendingAttrs;
    private boolean written;

    private XMLPrintWriter(Writer out, boolean header) {
        this.out = out;
        if (header) {
            write(HEADER);
            written = true;
        }
    }

    /**
     * Creates a writer that begins with an XML declaration.
     */
    public static XMLPrintWriter create(Writer writer) {
        return create(writer, true);
    }

    /**
     * @param writer the target
     * @param header whether to begin with an XML declaration
     */
    public static XMLPrintWriter create(Writer writer, boolean header) {
        return new XMLPrintWriter(writer, header);
    }

    /**
     * Creates a writer that writes UTF-8 bytes, beginning with an XML declaration.
     */
    public static XMLPrintWriter create(OutputStream out) {
        return create(new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8)), true);
    }

    /**
     * Opens an element; its start tag stays open for attributes until content or end follows.
     */
    public XMLPrintWriter startTAG(String tag) {
        if (tag == null || tag.isEmpty()) {
            throw new IllegalArgumentException("Empty tag name");
        }
        closeStartTag();
        Element parent = elements.peek();
        if (parent != null) {
            parent.hasChild = true;
        }
        if (written && (parent == null || !parent.hasText)) {
            newLine(elements.size());
        }
        write("<");
        write(tag);
        elements.push(new Element(tag));
        pendingAttrs = new LinkedHashMap<String, String>();
        written = true;
        return this;
    }

    /**
     * Adds an attribute to the open start tag; a null value writes nothing.
     */
    public XMLPrintWriter attr(String name, String value) {
        if (pendingAttrs == null) {
            throw new IllegalStateException("No open start tag for attribute " + name);
        }
        if (value != null) {
            pendingAttrs.put(name, value);
        }
        return this;
    }

    public XMLPrintWriter attr(String name, int value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, long value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, float value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, double value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, boolean value) {
        return attr(name, String.valueOf(value));
    }

    /**
     * Writes the "class" attribute for a class, through the registered
     * {@link com.fr.stable.xml.helper.XMLWriteHelper}.
     */
    public XMLPrintWriter classAttr(Class<?> clazz) {
        if (clazz != null) {
            XMLConf.getWriteHelper().classAttr(this, clazz, XMLableReader.CLASS_ATTR);
        }
        return this;
    }

    /**
     * Writes text into the current element; null writes nothing but still closes the start tag.
     */
    public XMLPrintWriter textNode(String text) {
        Element current = elements.peek();
        if (current == null) {
            throw new IllegalStateException("Text outside an element");
        }
        closeStartTag();
        if (text != null && !text.isEmpty()) {
            current.hasText = true;
            write(XMLUtils.xmlTextEncode(text));
        }
        return this;
    }

    /**
     * Closes the current element.
     */
    public XMLPrintWriter end() {
        Element current = elements.poll();
        if (current == null) {
            throw new IllegalStateException("No element to end");
        }
        if (pendingAttrs != null) {
            writeAttrs();
            write("/>");
            pendingAttrs = null;
            return this;
        }
        if (current.hasChild && !current.hasText) {
            newLine(elements.size());
        }
        write("</");
        write(current.name);
        write(">");
        return this;
    }

    /**
     * Flushes what is written so far (a start tag still open for attributes stays buffered).
     */
    public void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Flushes and closes the target.
     */
    public void close() {
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void closeStartTag() {
        if (pendingAttrs != null) {
            writeAttrs();
            write(">");
            pendingAttrs = null;
        }
    }

    private void writeAttrs() {
        for (Map.Entry<String, String> entry : pendingAttrs.entrySet()) {
            write(" ");
            write(entry.getKey());
            write("=\"");
            write(XMLUtils.xmlAttrEncode(entry.getValue()));
            write("\"");
        }
    }

    private void newLine(int level) {
        write(LINE);
        for (int i = 0; i < level; i++) {
            write(INDENT);
        }
    }

    private void write(String s) {
        try {
            out.write(s);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static final class Element {
        private final String name;
        private boolean hasChild;
        private boolean hasText;

        private Element(String name) {
            this.name = name;
        }
    }
}
