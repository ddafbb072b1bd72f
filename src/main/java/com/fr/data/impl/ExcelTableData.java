/*
 * Reads table data from an Excel file. The path, a column-name flag, a from-environment flag and
 * the parameters live in configuration holders, which readXML loads, writeXML stores and
 * createDataModel reads. createDataModel first evaluates the parameters with the calculator, then
 * picks a builder. It uses ExcelDataModelPlus when POI support is detected, else an
 * ExcelDataModelProcessor registered in the extra-core plugin module, else ExcelDataModel. clone
 * copies every holder, so copies share no configuration.
 */
package com.fr.data.impl;

import com.fr.base.ExcelUtils;
import com.fr.base.Parameter;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.factory.XmlHolders;
import com.fr.config.holder.impl.xml.XmlColConf;
import com.fr.data.ExcelDataModelProcessor;
import com.fr.data.impl.excelplus.ExcelDataModelPlus;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.plugin.injectable.PluginModule;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * ExcelTableData 是excel的tabledata实现
 */
public class ExcelTableData extends FileTableData implements XMLable, DirectoryConnectionContainer {

    /**
     * Each setting sits in its own holder so clone can copy them one by one; needColumnName starts
     * false and isFromEnv true.
     */
    private XmlColConf<Collection<Parameter>> params = XmlHolders.collection(new ArrayList<Parameter>(), Parameter.class);
    private Conf<Boolean> needColumnName = Holders.simple(false);
    private Conf<Boolean> isFromEnv = Holders.simple(true);

    public Parameter[] getParams() {
        Collection<Parameter> allParams = params.get();
        return allParams.toArray(new Parameter[allParams.size()]);
    }

    public void setParams(Parameter[] params) {
        this.params.set(ArrayUtils.toList(params));
    }

    /**
     * The calculator is ignored; the stored parameters are returned as they are.
     */
    public Parameter[] getParameters(Calculator calculator) {
        return getParams();
    }

    /**
     * 获取Excel数据模型。
     */
    public DataModel createDataModel(Calculator calculator) {
        // When evaluation yields any parameter, the stored list is replaced, so the evaluated
        // values stay on this object; an empty result keeps the old list.
        Parameter[] parameters = Parameter.providers2Parameter(Calculator.processParameters(calculator, getParams()));
        if (parameters.length > 0) {
            setParams(parameters);
        }
        if (ExcelUtils.checkThirdJarSupportPOI()) {
            return new ExcelDataModelPlus(getFilePath(), needColumnName.get(), getParams());
        }
        ExtraClassManagerProvider elManager = PluginModule.getAgent(PluginModule.ExtraCore);
        ExcelDataModelProcessor processor = (ExcelDataModelProcessor) elManager.getSingle("ExcelDataModelProcessor");
        // Remote paths and paths outside the environment end up the same way as local ones: a
        // registered processor wins, otherwise ExcelDataModel is used. The raw path is tested
        // here, while the builders receive getFilePath, which is empty for an invalid path.
        if (filePath.get().contains("http") || !(isFromEnv.get())) {
            if (processor != null) {
                return processor.getExcelDataModel(getFilePath(), needColumnName.get(), getParams());
            }
            return new ExcelDataModel(getFilePath(), needColumnName.get(), getParams());
        }
        if (processor != null) {
            return processor.getExcelDataModel(getFilePath(), needColumnName.get(), getParams());
        }
        return new ExcelDataModel(getFilePath(), needColumnName.get(), getParams());
    }

    public boolean needColumnName() {
        return needColumnName.get();
    }

    public void setNeedColumnName(boolean nc) {
        needColumnName.set(nc);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("ExcelTableDataAttr".equals(tagName)) {
                String filePath;
                // A missing attribute leaves the current value; the path goes straight into the
                // holder, without the check in setFilePath, and is validated when read back.
                if ((filePath = reader.getAttrAsString("filePath", null)) != null) {
                    this.filePath.set(filePath);
                }
                String attrNeedColumnName;
                // Only the text true enables the flag; any other value present disables it.
                if ((attrNeedColumnName = reader.getAttrAsString("needColumnName", null)) != null) {
                    needColumnName.set(ComparatorUtils.equals(attrNeedColumnName, "true"));
                }
                String fromEnv;
                if ((fromEnv = reader.getAttrAsString("isFromEnv", null)) != null) {
                    isFromEnv.set(ComparatorUtils.equals(fromEnv, "true"));
                }
            } else if ("Parameters".equals(tagName)) {
                final List tmpParameterList = new ArrayList();
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if ("Parameter".equals(reader.getTagName())) {
                            tmpParameterList.add(StableXMLUtils.readParameter(reader));
                        }
                    }
                });
                // An empty Parameters element keeps the existing parameters.
                if (!tmpParameterList.isEmpty()) {
                    this.params.set(tmpParameterList);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The path is written through getFilePath, so an invalid stored path is saved as an empty
        // attribute.
        writer.startTAG("ExcelTableDataAttr").attr("needColumnName", needColumnName()).attr("isFromEnv", isFromEnv.get()).attr("filePath", getFilePath()).end();
        StableXMLUtils.writeParameters(writer, getParams());
    }

    /**
     * Parameters take no part in equality; the holders themselves are compared with
     * ComparatorUtils.
     */
    public boolean equals(Object obj) {
        return obj instanceof ExcelTableData
                && super.equals(obj)
                && ComparatorUtils.equals(needColumnName, ((ExcelTableData) obj).needColumnName)
                && ComparatorUtils.equals(isFromEnv, ((ExcelTableData) obj).isFromEnv)
                && ComparatorUtils.equals(filePath, ((ExcelTableData) obj).filePath);
    }

    /**
     * 自己的文件是否是从环境中处理的
     */
    public void setFromEnv(boolean isFromEnv) {
        this.isFromEnv.set(isFromEnv);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Each holder is cloned, so changing the copy leaves the original unchanged.
        ExcelTableData cloned = (ExcelTableData) super.clone();
        cloned.filePath = (Conf<String>) filePath.clone();
        cloned.params = (XmlColConf<Collection<Parameter>>) params.clone();
        cloned.isFromEnv = (Conf<Boolean>) isFromEnv.clone();
        cloned.needColumnName = (Conf<Boolean>) needColumnName.clone();
        return cloned;
    }
}
