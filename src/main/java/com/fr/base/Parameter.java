package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.AssistUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A named parameter with a value, which may be a formula.
 * <p>
 * It writes itself as a whole element,
 * {@code <Parameter><Attributes name="p"/><O t="I">5</O></Parameter>}, as the "Parameters" lists
 * expect; it reads that element, or any element that holds it.
 */
public class Parameter implements ParameterProvider {

    private static final long serialVersionUID = 3428570493781926184L;

    private String name;
    private Object value;

    public Parameter() {
    }

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The parameters as Parameter objects: those that are one already are kept, the others are
     * copied by name and value. Null gives an empty array.
     */
    public static Parameter[] providers2Parameter(ParameterProvider[] providers) {
        if (providers == null) {
            return new Parameter[0];
        }
        Parameter[] parameters = new Parameter[providers.length];
        for (int i = 0; i < providers.length; i++) {
            ParameterProvider provider = providers[i];
            if (provider instanceof Parameter || provider == null) {
                parameters[i] = (Parameter) provider;
            } else {
                parameters[i] = new Parameter(provider.getName(), provider.getValue());
            }
        }
        return parameters;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("Parameter".equals(tagName)) {
            reader.readXMLObject(this);
        } else if ("Attributes".equals(tagName)) {
            name = reader.getAttrAsString("name", null);
        } else if ("O".equals(tagName)) {
            value = GeneralXMLTools.readObject(reader);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Parameter");
        writer.startTAG("Attributes").attr("name", name).end();
        GeneralXMLTools.writeObject(writer, value);
        writer.end();
    }

    /**
     * A copy with its own copy of a value that is an XMLable (such as a formula).
     */
    @Override
    public Parameter clone() throws CloneNotSupportedException {
        Parameter clone = (Parameter) super.clone();
        if (value instanceof XMLable) {
            clone.value = ((XMLable) value).clone();
        }
        return clone;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Parameter
                && ComparatorUtils.equals(name, ((Parameter) obj).name)
                && ComparatorUtils.equals(value, ((Parameter) obj).value);
    }

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(name, value);
    }
}
