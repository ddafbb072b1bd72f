package com.fr.stable.xml;

import com.fr.stable.ClassNameParser;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import java.awt.Color;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static javax.xml.stream.XMLStreamConstants.CDATA;
import static javax.xml.stream.XMLStreamConstants.CHARACTERS;
import static javax.xml.stream.XMLStreamConstants.END_DOCUMENT;
import static javax.xml.stream.XMLStreamConstants.END_ELEMENT;
import static javax.xml.stream.XMLStreamConstants.SPACE;
import static javax.xml.stream.XMLStreamConstants.START_ELEMENT;

/**
 * A pull reader over StAX that hands elements to {@link XMLReadable} callbacks.
 * <p>
 * The reader always stands on one node. After creation that is the root element, in attribute
 * state. {@link #readXMLObject} walks the element the reader stands on: it calls back once for the
 * element itself ({@link #isAttr()}), then once for each child element ({@link #isChildNode()}),
 * and once for each non-blank text run ({@link #isCharacters()}). A child the callback did not read
 * is skipped, and when readXMLObject returns, the reader stands again on the node it stood on
 * before (its name and attributes stay readable). The getAttrAs* methods read the attributes of the
 * current element and return the default when the attribute is absent or malformed.
 */
public class XMLableReader {

    static final String CLASS_ATTR = "class";

    private static final int ATTR = 0;
    private static final int CHILD = 1;
    private static final int TEXT = 2;

    private final XMLStreamReader stream;
    /** The current stream event. */
    private int event;
    /** Nesting level of the element at the current START/END_ELEMENT event; the root is 1. */
    private int depth;
    private Node node;

    private XMLableReader(XMLStreamReader stream) throws XMLStreamException {
        this.stream = stream;
        this.event = stream.getEventType();
        while (event != START_ELEMENT) {
            if (event == END_DOCUMENT) {
                throw new XMLStreamException("No root element");
            }
            event = stream.next();
        }
        this.depth = 1;
        this.node = elementNode(ATTR);
    }

    /**
     * Creates a reader on the root element of an XML string.
     *
     * @throws XMLStreamException if the text does not start a well-formed document
     */
    public static XMLableReader createXMLableReader(String xml) throws XMLStreamException {
        return create(new StringReader(xml));
    }

    /**
     * Creates a reader on the root element of a character stream.
     */
    public static XMLableReader create(Reader reader) throws XMLStreamException {
        return new XMLableReader(factory().createXMLStreamReader(reader));
    }

    /**
     * Creates a reader on the root element of a byte stream; the encoding follows the XML
     * declaration (UTF-8 when absent).
     */
    public static XMLableReader create(InputStream in) throws XMLStreamException {
        return new XMLableReader(factory().createXMLStreamReader(in));
    }

    private static XMLInputFactory factory() {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        return factory;
    }

    /**
     * Walks the element the reader stands on, calling back {@code readable} for the element, each
     * child element and each non-blank text run. Does nothing when the element was already read.
     *
     * @return the argument
     */
    public <T extends XMLReadable> T readXMLObject(T readable) {
        if (readable == null || event != START_ELEMENT) {
            return readable;
        }
        Node saved = node;
        int level = depth;
        try {
            Node element = elementNode(ATTR);
            node = element;
            readable.readXML(this);
            while (!isEnd(level)) {
                advance();
                if (event == START_ELEMENT) {
                    int childLevel = depth;
                    node = elementNode(CHILD);
                    readable.readXML(this);
                    skipTo(childLevel);
                } else if (isText(event) && depth == level) {
                    String text = stream.getText();
                    if (!isBlank(text)) {
                        node = new Node(TEXT, element.tag, element.attrs);
                        node.content = text;
                        readable.readXML(this);
                    }
                }
            }
        } catch (XMLStreamException e) {
            throw new IllegalStateException("Malformed XML: " + e.getMessage(), e);
        } finally {
            node = saved;
        }
        return readable;
    }

    /**
     * @return whether the callback is for the element readXMLObject was called on
     */
    public boolean isAttr() {
        return node.kind == ATTR;
    }

    /**
     * @return whether the callback is for a child element
     */
    public boolean isChildNode() {
        return node.kind == CHILD;
    }

    /**
     * @return whether the callback is for a text run, see {@link #getContent()}
     */
    public boolean isCharacters() {
        return node.kind == TEXT;
    }

    /**
     * @return the name of the current element (for a text run, of the element holding it)
     */
    public String getTagName() {
        return node.tag;
    }

    /**
     * @return the text of the current text run, or null when not on text
     */
    public String getContent() {
        return node.content;
    }

    /**
     * @return a modifiable copy of the current element's attributes, in document order
     */
    public Map<String, String> getAttrs() {
        return new LinkedHashMap<String, String>(node.attrs);
    }

    public String getAttrAsString(String name, String defaultValue) {
        String value = node.attrs.get(name);
        return value == null ? defaultValue : value;
    }

    public int getAttrAsInt(String name, int defaultValue) {
        String value = node.attrs.get(name);
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException ignore) {
                // malformed: default
            }
        }
        return defaultValue;
    }

    public float getAttrAsFloat(String name, float defaultValue) {
        String value = node.attrs.get(name);
        if (value != null) {
            try {
                return Float.parseFloat(value.trim());
            } catch (NumberFormatException ignore) {
                // malformed: default
            }
        }
        return defaultValue;
    }

    public double getAttrAsDouble(String name, double defaultValue) {
        String value = node.attrs.get(name);
        if (value != null) {
            try {
                return Double.parseDouble(value.trim());
            } catch (NumberFormatException ignore) {
                // malformed: default
            }
        }
        return defaultValue;
    }

    /**
     * @return true for "true" in any case, false for any other present value
     */
    public boolean getAttrAsBoolean(String name, boolean defaultValue) {
        String value = node.attrs.get(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    /**
     * Reads a colour written as {@code Color.getRGB()} (a signed int holding alpha and RGB), or as
     * "#RRGGBB" / "#AARRGGBB".
     */
    public Color getAttrAsColor(String name, Color defaultValue) {
        String value = node.attrs.get(name);
        if (value != null) {
            value = value.trim();
            try {
                if (value.startsWith("#")) {
                    String hex = value.substring(1);
                    long argb = Long.parseLong(hex, 16);
                    return new Color((int) (hex.length() <= 6 ? argb | 0xFF000000L : argb), true);
                }
                return new Color(Integer.parseInt(value), true);
            } catch (NumberFormatException ignore) {
                // malformed: default
            }
        }
        return defaultValue;
    }

    /**
     * Loads the class named by the "class" attribute.
     */
    public Class<?> getAttrAsClass() throws ClassNotFoundException {
        return getAttrAsClass(CLASS_ATTR, null);
    }

    /**
     * Loads the class named by the "class" attribute, after the parser has mapped the name (it
     * receives null when the attribute is absent).
     */
    public Class<?> getAttrAsClass(ClassNameParser parser) throws ClassNotFoundException {
        return getAttrAsClass(CLASS_ATTR, parser);
    }

    /**
     * Loads the class named by an attribute through the registered
     * {@link com.fr.stable.xml.helper.XMLReadHelper}.
     *
     * @param name   the attribute name
     * @param parser maps the attribute value to a class name; may be null
     * @throws ClassNotFoundException if there is no name or the class cannot be loaded
     */
    public Class<?> getAttrAsClass(String name, ClassNameParser parser) throws ClassNotFoundException {
        String className = getAttrAsString(name, null);
        if (parser != null) {
            className = parser.parse(className);
        }
        if (className == null || className.trim().isEmpty()) {
            throw new ClassNotFoundException("No class in attribute \"" + name + "\" of <" + node.tag + ">");
        }
        Class<?> clazz = XMLConf.getReadHelper().getAttrAsClass(this, className.trim());
        if (clazz == null) {
            throw new ClassNotFoundException(className);
        }
        return clazz;
    }

    /**
     * Reads the text of the current element, which is then done: readXMLObject does not walk its
     * children afterwards. Text inside child elements is not included; when the element has child
     * elements, blank runs between them (indentation) are left out too. Asking again returns the
     * same text.
     *
     * @return the text (empty for an element without text), the current text run's text, or null
     *         when the element was already read by other means
     */
    public String getElementValue() {
        if (node.kind == TEXT) {
            return node.content;
        }
        if (node.value != null) {
            return node.value;
        }
        if (event != START_ELEMENT) {
            return null;
        }
        int level = depth;
        List<String> runs = new ArrayList<String>();
        boolean hasChild = false;
        try {
            while (true) {
                advance();
                if (isEnd(level)) {
                    break;
                }
                if (event == START_ELEMENT && depth == level + 1) {
                    hasChild = true;
                } else if (isText(event) && depth == level) {
                    runs.add(stream.getText());
                }
            }
        } catch (XMLStreamException e) {
            throw new IllegalStateException("Malformed XML: " + e.getMessage(), e);
        }
        StringBuilder sb = new StringBuilder();
        for (String run : runs) {
            if (!hasChild || !isBlank(run)) {
                sb.append(run);
            }
        }
        node.value = sb.toString();
        return node.value;
    }

    private Node elementNode(int kind) {
        int count = stream.getAttributeCount();
        Map<String, String> attrs;
        if (count == 0) {
            attrs = Collections.emptyMap();
        } else {
            attrs = new LinkedHashMap<String, String>();
            for (int i = 0; i < count; i++) {
                attrs.put(attrName(i), stream.getAttributeValue(i));
            }
        }
        return new Node(kind, stream.getLocalName(), attrs);
    }

    private String attrName(int i) {
        String prefix = stream.getAttributePrefix(i);
        String local = stream.getAttributeLocalName(i);
        return prefix == null || prefix.isEmpty() ? local : prefix + ":" + local;
    }

    private void advance() throws XMLStreamException {
        if (event == END_ELEMENT) {
            depth--;
        }
        event = stream.next();
        if (event == START_ELEMENT) {
            depth++;
        }
    }

    private boolean isEnd(int level) {
        return event == END_ELEMENT && depth == level;
    }

    private void skipTo(int level) throws XMLStreamException {
        while (!isEnd(level)) {
            advance();
        }
    }

    private static boolean isText(int event) {
        return event == CHARACTERS || event == CDATA || event == SPACE;
    }

    private static boolean isBlank(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** The node the reader stands on, as callbacks see it. */
    private static final class Node {
        private final int kind;
        private final String tag;
        private final Map<String, String> attrs;
        /** Text of a text run. */
        private String content;
        /** Element text once read by getElementValue. */
        private String value;

        private Node(int kind, String tag, Map<String, String> attrs) {
            this.kind = kind;
            this.tag = tag;
            this.attrs = attrs;
        }
    }
}
