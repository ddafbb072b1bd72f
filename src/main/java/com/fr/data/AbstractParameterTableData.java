package com.fr.data;

import com.fr.base.AbstractTableData;
import com.fr.base.Parameter;
import com.fr.config.holder.factory.XmlHolders;
import com.fr.config.holder.impl.xml.XmlColConf;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A data set with parameters, written as {@code <Parameters>} of {@link Parameter}s.
 */
public abstract class AbstractParameterTableData extends AbstractTableData {

    private static final long serialVersionUID = 1L;

    protected XmlColConf<Collection<ParameterProvider>> parameters = XmlHolders.collection(new ArrayList<ParameterProvider>(), ParameterProvider.class);

    public ParameterProvider[] getParameters() {
        Collection<ParameterProvider> collection = parameters.get();
        return collection.toArray(new ParameterProvider[collection.size()]);
    }

    public void setParameters(ParameterProvider[] providers) {
        parameters.set(providers == null ? new ArrayList<ParameterProvider>() : new ArrayList<ParameterProvider>(Arrays.asList(providers)));
    }

    /**
     * The data set's parameters, with their own (default) values.
     */
    @Override
    public Parameter[] getParameters(Calculator calculator) {
        return Parameter.providers2Parameter(getParameters());
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Parameters".equals(reader.getTagName())) {
            final List<ParameterProvider> list = new ArrayList<ParameterProvider>();
            reader.readXMLObject(r -> {
                if (r.isChildNode() && "Parameter".equals(r.getTagName())) {
                    Parameter parameter = new Parameter();
                    r.readXMLObject(parameter);
                    list.add(parameter);
                }
            });
            parameters.set(list);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        ParameterProvider[] providers = getParameters();
        if (providers.length > 0) {
            writer.startTAG("Parameters");
            for (ParameterProvider provider : providers) {
                provider.writeXML(writer);
            }
            writer.end();
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AbstractParameterTableData
                && ComparatorUtils.equals(new ArrayList<ParameterProvider>(parameters.get()),
                new ArrayList<ParameterProvider>(((AbstractParameterTableData) obj).parameters.get()));
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
