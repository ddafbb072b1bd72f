/*
 * Maps any value to an ObjectXMLWriter that supplies a short type tag and writes the value as XML.
 * as() runs instanceof checks in a fixed order and the first match wins: booleans and numbers
 * first, then Date, Image, arrays, formulas, parameters and widget names. Anything else falls back
 * to an escaped string writer, and both null and Primitive.NULL get the NULL writer. Most scalar
 * writers extend ToString, which writes the value's toString as a text node. Wrappers for
 * XML-capable objects keep the object in the inherited xml field, and some override className to
 * shorten a known class name to a tag.
 */
package com.fr.general;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ArrayProvider;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.js.WidgetName;
import com.fr.stable.xml.ObjectXMLWriter;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.stable.xml.XML;
import com.fr.stable.xml.XMLPrintWriter;

import java.awt.Image;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

/**
 * 判断{@link Object}类型的工厂方法
 *
 */
public class BaseObjectXMLWriterFinder implements ObjectXMLWriterFinder {
    public BaseObjectXMLWriterFinder() {
    }

    /**
     * Because checks run in order, an object implementing both ArrayProvider and FormulaProvider
     * is written as FARRAY, and a formula that is also a parameter is written as a formula.
     */
    public ObjectXMLWriter as(Object obj) {
        if (obj != null && obj != Primitive.NULL) {
            if (obj instanceof Boolean) {
                return new BOOLEAN((Boolean)obj);
            } else if (obj instanceof Integer) {
                return new INTEGER((Integer)obj);
            } else if (obj instanceof Long) {
                return new LONG((Long)obj);
            } else if (obj instanceof Double) {
                return new DOUBLE((Double)obj);
            } else if (obj instanceof Float) {
                return new FLOAT((Float)obj);
            } else if (obj instanceof BigInteger) {
                return new BIGI((BigInteger)obj);
            } else if (obj instanceof BigDecimal) {
                return new BIGD((BigDecimal)obj);
            } else if (obj instanceof Date) {
                return new DATE((Date)obj);
            } else if (obj instanceof Image) {
                return new IMAGE((Image)obj);
            } else if (obj instanceof ArrayProvider) {
                return new BaseObjectXMLWriterFinder.FARRAYXML((ArrayProvider)obj);
            } else if (obj instanceof FormulaProvider) {
                FormulaProvider formula = (FormulaProvider)obj;
                String tag = formula.getXmlTag();
                // Formulas are distinguished by XML tag, not by class: "TFC" gives RESULT_FORMULA,
                // "ScriptFormula" gives SCRIPT_FORMULA, and any other tag, null included (equals
                // is called on the literal), gives FORMULA.
                if ("TFC".equals(tag)) {
                    return new BaseObjectXMLWriterFinder.RESULT_FORMULA(formula);
                } else {
                    return (ObjectXMLWriter)("ScriptFormula".equals(tag) ? new BaseObjectXMLWriterFinder.SCRIPT_FORMULA(formula) : new BaseObjectXMLWriterFinder.FORMULA(formula));
                }
            } else if (obj instanceof ParameterProvider) {
                return new BaseObjectXMLWriterFinder.PARA((ParameterProvider)obj);
            } else {
                // A WidgetName gets its own writer; every other type is converted with
                // GeneralUtils.objectToString and then escaped.
                return (ObjectXMLWriter)(obj instanceof WidgetName ? new BaseObjectXMLWriterFinder.WIDGETNAME((WidgetName)obj) : new BaseObjectXMLWriterFinder.ElseAsString(obj));
            }
        } else {
            return new BaseObjectXMLWriterFinder.NULL();
        }
    }

    /**
     * Overrides only type(), so its XML body is whatever the base ObjectXMLWriter writes by
     * default.
     */
    private static class NULL extends ObjectXMLWriter {
        private NULL() {
        }

        public String type() {
            return "NULL";
        }
    }

    /**
     * Subclasses must set value in their constructor, because writeXML calls toString on it
     * without a null check.
     */
    public abstract static class ToString extends ObjectXMLWriter {
        protected Object value;

        public ToString() {
        }

        public void writeXML(XMLPrintWriter writer) {
            // For example, Integer 42 writes the text 42 and reports type "I"; a Double of 1.5
            // writes 1.5 with type "D".
            writer.textNode(this.value.toString());
        }
    }

    private static class BOOLEAN extends BaseObjectXMLWriterFinder.ToString {
        BOOLEAN(Boolean b) {
            this.value = b;
        }

        public String type() {
            return "B";
        }
    }

    private static class INTEGER extends BaseObjectXMLWriterFinder.ToString {
        INTEGER(Integer i) {
            this.value = i;
        }

        public String type() {
            return "I";
        }
    }

    private static class LONG extends BaseObjectXMLWriterFinder.ToString {
        LONG(Long l) {
            this.value = l;
        }

        public String type() {
            return "L";
        }
    }

    private static class DOUBLE extends BaseObjectXMLWriterFinder.ToString {
        DOUBLE(Double d) {
            this.value = d;
        }

        public String type() {
            return "D";
        }
    }

    private static class FLOAT extends BaseObjectXMLWriterFinder.ToString {
        FLOAT(Float f) {
            this.value = f;
        }

        public String type() {
            return "F";
        }
    }

    private static class BIGI extends BaseObjectXMLWriterFinder.ToString {
        BIGI(BigInteger bi) {
            this.value = bi;
        }

        public String type() {
            return "BigInteger";
        }
    }

    private static class BIGD extends BaseObjectXMLWriterFinder.ToString {
        BIGD(BigDecimal bd) {
            this.value = bd;
        }

        public String type() {
            return "BigDecimal";
        }
    }

    /**
     * Writes the epoch millisecond count instead of a formatted date, so no time zone is involved;
     * a Date one second after the epoch writes 1000.
     */
    private static class DATE extends ObjectXMLWriter {
        private Date d;

        DATE(Date d) {
            this.d = d;
        }

        public String type() {
            return "Date";
        }

        public void writeXML(XMLPrintWriter writer) {
            writer.textNode(String.valueOf(this.d.getTime()));
        }
    }

    private static class IMAGE extends ObjectXMLWriter {
        private Image im;

        IMAGE(Image i) {
            this.im = i;
        }

        public String type() {
            return "Image";
        }

        public void writeXML(XMLPrintWriter writer) {
            // Image encoding is left entirely to GeneralXMLTools.writeImage.
            GeneralXMLTools.writeImage(writer, this.im);
        }
    }

    /**
     * Sets only the FARRAY tag; how the wrapped array is written is left to the inherited XML
     * behaviour.
     */
    private static class FARRAYXML extends XML {
        public FARRAYXML(ArrayProvider xml) {
            this.xml = xml;
        }

        public String type() {
            return "FARRAY";
        }
    }

    private static class WIDGETNAME extends XML {
        public WIDGETNAME(WidgetName xml) {
            this.xml = xml;
        }

        public String type() {
            return "WidgetName";
        }

        public String className() {
            String name = this.xml.getClass().getName();
            // The short name is used only when a dot precedes the suffix: com.x.WidgetName gives
            // "WidgetName", while com.x.MyWidgetName keeps its full name.
            return name.endsWith(".WidgetName") ? "WidgetName" : name;
        }
    }

    private static class FORMULA extends XML {
        FORMULA(FormulaProvider formula) {
            this.xml = formula;
        }

        public String type() {
            return "Formula";
        }

        public String className() {
            String name = this.xml.getClass().getName();
            // The same suffix rule applies: a class named exactly Formula in any package maps to
            // "Formula", and subclasses keep their fully qualified name.
            return name.endsWith(".Formula") ? "Formula" : name;
        }
    }

    private static class SCRIPT_FORMULA extends XML {
        SCRIPT_FORMULA(FormulaProvider formula) {
            this.xml = formula;
        }

        public String type() {
            return "ScriptFormula";
        }

        public String className() {
            String name = this.xml.getClass().getName();
            // A class named ScriptFormula in any package maps to the short tag; any other formula
            // class keeps its full name.
            return name.endsWith(".ScriptFormula") ? "ScriptFormula" : name;
        }
    }

    private static class RESULT_FORMULA extends XML {
        RESULT_FORMULA(FormulaProvider formula) {
            this.xml = formula;
        }

        public String type() {
            return "RFormula";
        }

        public String className() {
            String name = this.xml.getClass().getName();
            // The tag "RFormula" differs from the simple class name ResultFormula that is tested
            // for, so both spellings must be kept in step with the reader.
            return name.endsWith(".ResultFormula") ? "RFormula" : name;
        }
    }

    /**
     * Sets only the "Parameter" tag and the wrapped parameter, with no className override.
     */
    private static class PARA extends XML {
        PARA(ParameterProvider para) {
            this.xml = para;
        }

        public String type() {
            return "Parameter";
        }
    }

    public static class ElseAsString extends ObjectXMLWriter {
        private Object value;

        public ElseAsString(Object value) {
            this.value = value;
        }

        public void writeXML(XMLPrintWriter writer) {
            // The value is first turned into a string by GeneralUtils.objectToString and then
            // passed through StableUtils.writeSpecialString before being written as a text node.
            writer.textNode(StableUtils.writeSpecialString(GeneralUtils.objectToString(this.value)));
        }
    }
}
