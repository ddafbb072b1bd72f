/*
 * Describes an XML data set and builds its data model. The data source, XPath list, character set,
 * column definitions and parameters are each kept in a configuration holder. createDataModel
 * copies those values into a new XMLDataModel. readXML and writeXML turn the same holders into
 * child tags and back. The XPath and column arrays are written with a length and an index for each
 * entry, so null gaps keep their places when the data is read back. clone gives the copy its own
 * holders, so changing a copy leaves the original alone.
 */
package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.factory.XmlHolders;
import com.fr.config.holder.impl.ColConf;
import com.fr.config.holder.impl.ObjectColConf;
import com.fr.config.holder.impl.xml.XmlColConf;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.data.core.define.XMLColumnNameDateType;
import com.fr.data.core.define.XMLColumnNameType;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.DataSource;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 通用XML数据集
 *
 */
public class XMLTableData extends FileTableData implements XMLable, DirectoryConnectionContainer {
	private static final long serialVersionUID = 1L;

    /**
     * The holder starts empty. While it holds null, createDataModel returns the empty model and
     * writeXML writes no DataSource tag.
     */
    private Conf<DataSource> dataSource = Holders.obj(null, DataSource.class);
    private Conf<String> xmlKeyPoint = Holders.simple("");

    /**
     * The parameter list that getParameters returns. createDataModel overwrites it whenever
     * processing with the calculator yields at least one parameter.
     */
    private XmlColConf<Collection<Parameter>> params = XmlHolders.collection(new ArrayList<Parameter>(), Parameter.class);

    public Parameter[] getParams() {
        Collection<Parameter> c = params.get();
        return c.toArray(new Parameter[c.size()]);
    }

    public void setParams(Parameter[] parameters) {
        params.set(ArrayUtils.toList(parameters));
    }

    public String getXmlKeyPoint() {
        return xmlKeyPoint.get();
    }

    public void setXmlKeyPoint(String xmlKeyPoint) {
        this.xmlKeyPoint.set(xmlKeyPoint);
    }

    @Override
    public Parameter[] getParameters(Calculator calculator) {
        return getParams();
    }

    /**
     * Column type codes. writeXML sets the isdate attribute by comparing a column's getType() with
     * COLUMN_TYPE_DATE.
     */
    public final static int COLUMN_TYPE_STRING = 0;
    public final static int COLUMN_TYPE_NUMBER = 1;
    public final static int COLUMN_TYPE_DATE = 2;
    public final static int COLUMN_TYPE_BOOLEAN = 3;

    /**
     * XPath expressions in index order. Entries may be null when the read XML skipped an index.
     */
    private ColConf<Collection<String>> xPath = Holders.collection(new ArrayList<String>(), String.class);


    /**
     * The default charset. writeXML writes the extra CharSet tag only when the value differs from
     * this exact string.
     */
    private Conf<String> charSet = Holders.simple("UTF-8");

    /**
     * Column definitions. Entries may be null, and date columns are held as XMLColumnNameDateType.
     */
    private ObjectColConf<Collection<XMLColumnNameType>> columns = Holders.objCollection(new ArrayList<XMLColumnNameType>(), XMLColumnNameType.class);

    /**
     * 返回XPath
     *
     * @return XPath
     */
    public String[] getXPath() {
        Collection<String> c = xPath.get();
        return c.toArray(new String[c.size()]);
    }

    /**
     * 设置XPath
     *
     * @param b XPath
     */
    public void setXPath(String[] b) {
        xPath.set(ArrayUtils.toList(b));
    }

    public String getCharSet() {
        return charSet.get();
    }

    public void setCharSet(String charSet) {
        this.charSet.set(charSet);
    }

    /**
     * 返回列名类型集合
     *
     * @return 列名类型集合
     */
    public XMLColumnNameType[] getColumns() {
        Collection<XMLColumnNameType> c = this.columns.get();
        return c.toArray(new XMLColumnNameType[c.size()]);
    }

    /**
     * 设置列名类型集合
     *
     * @param columns 列名类型集合
     */
    public void setColumns(XMLColumnNameType[] columns) {
        this.columns.set(ArrayUtils.toList(columns));
    }


    /**
     * 获取数据源
     *
     * @return 数据源
     */
    public DataSource getDataSource() {
        return dataSource.get();
    }

    /**
     * 设置数据源
     *
     * @param dataSource 数据源
     */
    public void setDataSource(DataSource dataSource) {
        this.dataSource.set(dataSource);
    }


    @Override
    public DataModel createDataModel(Calculator calculator) {
        // Runs the stored parameters through the calculator. A non-empty result replaces the
        // stored list, so later calls and writeXML see the computed values.
        Parameter[] parameters = Parameter.providers2Parameter(Calculator.processParameters(calculator, getParameters(null)));
        if (parameters.length > 0) {
            this.setParams(parameters);
        }

        try {
            XMLColumnNameType[] columnNames = new XMLColumnNameType[0];
            // Clones each column so the model cannot change the definitions held here. A null
            // entry stays null at the same index, so the array length always equals the collection
            // size.
            if (columns != null) {
                columnNames = new XMLColumnNameType[columns.get().size()];
                int i = 0;
                for (XMLColumnNameType xmlColumnNameType : this.getColumns()) {
                    if (xmlColumnNameType != null) {
                        columnNames[i] = (XMLColumnNameType) xmlColumnNameType.clone();
                    } else {
                        columnNames[i] = null;
                    }
                    i++;
                }
            }
            if (params.get().size() > 0) {
                parameters = getParameters(null);
            }
            if (dataSource.get() == null) {
                // no file or address to read: the empty model, as when the source cannot be copied
                return DataModel.EMPTY_DATAMODEL;
            }
            // The data source is cloned too, so the model and this data set never share one source
            // object.
            return new XMLDataModel((DataSource) dataSource.get().clone(), parameters, this.getXPath(), charSet.get(), columnNames);
        } catch (CloneNotSupportedException e) {
            // A column or source that cannot be cloned is logged, and the empty model is returned
            // in place of an exception.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return DataModel.EMPTY_DATAMODEL;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Each child tag is matched on its own, and unknown tags are ignored. Calls are therefore
        // order-independent, and a tag that is absent leaves the current holder value in place.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("XMLTableDataAttr".equals(tagName)) {
                String tmpKey = "";
                // Only attributes that are present overwrite a value, so a missing charSet keeps
                // the UTF-8 default.
                if ((tmpKey = reader.getAttrAsString("filePath", null)) != null) {
                    filePath.set(tmpKey);
                }
                if ((tmpKey = reader.getAttrAsString("xmlKeyPoint", null)) != null) {
                    xmlKeyPoint.set(tmpKey);
                }
                if ((tmpKey = reader.getAttrAsString("charSet", null)) != null) {
                    charSet.set(tmpKey);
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
                // An empty or absent Parameters block leaves the existing parameter list unchanged
                // instead of clearing it.
                if (tmpParameterList.size() > 0) {
                    params.set(tmpParameterList);
                }


            } else if ("XPath".equals(tagName)) {
                String tmpKey;

                if ((tmpKey = reader.getAttrAsString("length", null)) != null) {
                    // The length attribute sizes the array, and every idx must lie between 0 and
                    // length minus 1. For example, length 3 with elements at idx 0 and 2 gives [a,
                    // null, c].
                    final String[] paths = new String[Integer.parseInt(tmpKey.trim())];
                    reader.readXMLObject(new XMLReadable() {
                        String tmpV;

                        public void readXML(XMLableReader reader) {
                            if (reader.isChildNode() && "XPathElem".equals(reader.getTagName())) {
                                if ((tmpV = reader.getAttrAsString("idx", null)) != null) {
                                    final int idx = Integer.parseInt(tmpV.trim());
                                    if ((tmpV = reader.getElementValue()) != null) {
                                        paths[idx] = tmpV.trim();
                                    }
                                }
                            }
                        }
                    });
                    setXPath(paths);
                }

            } else if ("Columns".equals(tagName)) {
                String tmpKey;

                if ((tmpKey = reader.getAttrAsString("length", null)) != null) {
                    // Columns use the same length-and-idx scheme as XPath. A slot with no
                    // ColumnElem stays null.
                    final XMLColumnNameType[] columnNameTypes = new XMLColumnNameType[Integer.parseInt(tmpKey.trim())];
                    reader.readXMLObject(new XMLReadable() {
                        String tmpV;

                        public void readXML(XMLableReader reader) {
                            if (reader.isChildNode() && "ColumnElem".equals(reader.getTagName())) {
                                if ((tmpV = reader.getAttrAsString("idx", null)) != null) {
                                    final int idx = Integer.parseInt(tmpV.trim());
                                    boolean isDate = false;
                                    // A missing isdate attribute means a plain column. Any text
                                    // other than a case-insensitive true also gives false.
                                    if ((tmpV = reader.getAttrAsString("isdate", null)) != null) {
                                        isDate = new Boolean(tmpV.trim());
                                    }
                                    XMLColumnNameType tmpType = isDate ? new XMLColumnNameDateType() : new XMLColumnNameType();
                                    // The column reads its own nested content, so the instance
                                    // chosen above decides which fields are parsed.
                                    reader.readXMLObject(tmpType);
                                    columnNameTypes[idx] = tmpType;

                                }
                            }
                        }
                    });
                    setColumns(columnNameTypes);
                }
            } else if ("DataSource".equals(tagName)) {
                dataSource.set(TableDataXmlUtils.readXMLDataSource(reader));
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // The charset always goes into the attribute, and readXML takes it from there. The CharSet
        // tag below is extra output for non-default values.
        writer.startTAG("XMLTableDataAttr").attr("filePath", getFilePath()).attr("xmlKeyPoint", getXmlKeyPoint()).attr("charSet", this.getCharSet()).end();
        StableXMLUtils.writeParameters(writer, getParameters(null));
        if (!"UTF-8".equals(charSet.get())) {
            writer.startTAG("CharSet").textNode(charSet.get()).end();
        }
        // XPath is written only when non-empty. length is the full size, including null slots, and
        // null entries are skipped, so indices survive a round trip through readXML.
        int xLen = xPath.get().size();
        if (xLen > 0) {
            writer.startTAG("XPath").attr("length", xLen);
            String[] paths = getXPath();
            for (int i = 0; i < xLen; i++) {
                if (paths[i] != null) {
                    writer.startTAG("XPathElem").attr("idx", i).textNode(paths[i]).end();
                }
            }
            writer.end();
        }
        int clen = columns.get().size();
        if (clen > 0) {
            XMLColumnNameType[] columnNames = getColumns();
            writer.startTAG("Columns").attr("length", clen);
            for (int i = 0; i < clen; i++) {
                if (columnNames[i] != null) {
                    // isdate is written so that readXML can recreate the date subtype before it
                    // parses the column's content.
                    writer.startTAG("ColumnElem").attr("idx", i).attr("isdate", columnNames[i].getType() == COLUMN_TYPE_DATE);
                    columnNames[i].writeXML(writer);
                    writer.end();
                }
            }
            writer.end();
        }
        if (dataSource.get() != null) {
            TableDataXmlUtils.writeXMLDataSource(writer, dataSource.get());
        }
    }


    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof XMLTableData)) {
            return false;
        }
        XMLTableData xmlTableData = (XMLTableData) obj;
        // Equality covers the superclass state, the data source, charset, columns and XPath.
        // xmlKeyPoint and the parameters are not compared.
        return obj instanceof XMLTableData && super.equals(xmlTableData)
                && ComparatorUtils.equals(dataSource, xmlTableData.dataSource)
                && ComparatorUtils.equals(charSet, xmlTableData.charSet)
                && ComparatorUtils.equals(columns, xmlTableData.columns)
                && ComparatorUtils.equals(xPath, xmlTableData.xPath);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        XMLTableData x = (XMLTableData) super.clone();
        // The data source holder is cloned only when it holds a value. Otherwise the copy keeps
        // the field as super.clone left it.
        if (dataSource.get() != null) {
            x.dataSource = (Conf<DataSource>) this.dataSource.clone();
        }
        // Every other holder, including the inherited filePath, is replaced with its own clone, so
        // setters on the copy do not reach this instance.
        x.filePath = (Conf<String>) filePath.clone();
        x.xmlKeyPoint = (Conf<String>) xmlKeyPoint.clone();
        x.params = (XmlColConf<Collection<Parameter>>) params.clone();
        x.xPath = (ColConf<Collection<String>>) this.xPath.clone();
        x.charSet = (Conf<String>) this.charSet.clone();
        x.columns = (ObjectColConf<Collection<XMLColumnNameType>>) this.columns.clone();
        return x;
    }

    @Override
    public boolean needColumnName() {
        return false;
    }
}
