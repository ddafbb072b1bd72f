/*
 * Converts data-layer objects (connections, table data, stored procedures, dictionaries,
 * conditions, comparators, data sources and data functions) to and from XML. Each write method
 * opens a tag, records the object's class in an attribute, lets the object write its own body,
 * then closes the tag. Each read method takes that class attribute, picks a concrete type by
 * suffix matching, plugin lookup or reflection, and then has the reader fill the new instance.
 * Table data consults plugin providers from the ExtraCore agent before the built-in types. Most
 * read failures are logged and turned into a fallback object or null.
 */
package com.fr.data.core;

import com.fr.base.ClassComparator;
import com.fr.base.TableData;
import com.fr.data.Dictionary;
import com.fr.data.core.datasource.FileDataSource;
import com.fr.data.core.datasource.URLDataSource;
import com.fr.data.impl.Connection;
import com.fr.data.impl.ConnectionFactory;
import com.fr.data.impl.CustomDictionary;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseDictionary;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.NameTableData;
import com.fr.data.impl.RecursionTableData;
import com.fr.data.impl.TableDataDictionary;
import com.fr.data.impl.TableDataErrorMarker;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.NoneFunction;
import com.fr.file.DatasourceManager;
import com.fr.file.DatasourceManagerProvider;
import com.fr.general.GeneralUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataSource;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.ClassNameParser;
import com.fr.stable.StableUtils;
import com.fr.stable.fun.TableDataBuildProvider;
import com.fr.stable.fun.TransferPackageProvider;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ErrorMarker;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;

/**
 * 凡是TableDataUtils中与XML有关的方法置于该类中
 */
public class TableDataXmlUtils {
    public static final String TABLEDATA_NAME = "name";

    /**
     * Private constructor; every member is static, so the class is never instantiated.
     */
    private TableDataXmlUtils() {
    }
    
    public static void writeXMLConnection(XMLPrintWriter writer, Connection connection) {
        writeXMLConnection(writer, connection, null);
    }
    
    /**
     * A null connection writes nothing at all. The name attribute is optional, and the class
     * attribute comes before the body so that readXMLConnection can choose the type before it
     * reads the content.
     */
    public static void writeXMLConnection(XMLPrintWriter writer, Connection connection, String name) {
        if (connection == null) {
            return;
        }
        
        writer.startTAG("Connection");
        if (name != null) {
            writer.attr("name", name);
        }
        
        writer.classAttr(connection.getClass());
        connection.writeXML(writer);
        writer.end();
    }

    public static void writeXMLTableData(XMLPrintWriter writer, TableData tableData) {
        writeXMLTableData(writer, tableData, null);
    }
    
    /**
     * A null array still writes an empty TableDatas element. Entries are written without a name,
     * and null entries are skipped by writeXMLTableData.
     */
    public static void writeXMLTableDataArray(XMLPrintWriter writer, TableData[] tableDatas) {
        writer.startTAG("TableDatas");
        int dataCount = tableDatas == null ? 0 : tableDatas.length;
        for (int i = 0; i < dataCount; i++) {
            writeXMLTableData(writer, tableDatas[i]);
        }
        writer.end();
    }
    
    public static void writeXMLTableData(XMLPrintWriter writer, TableData tableData, String name) {
        if (tableData == null) {
            return;
        }
        
        writer.startTAG("TableData");
        if (name != null) {
            writer.attr("name", name);
        }
        
        // A plugin may ask for a different class name to be recorded for this table data. Without
        // one, the runtime class is used. The recorded name is what readXMLTableData later hands
        // to plugin patterns and suffix checks.
        Class tableDataClazz = parseTableDataAttrClassByPlugin(tableData);
        if (tableDataClazz == null) {
            tableDataClazz = tableData.getClass();
        }
        writer.classAttr(tableDataClazz);
        tableData.writeXML(writer);
        
        writer.end();
    }
    
    /**
     * Same tag, optional name, class and body pattern as writeXMLConnection, under a
     * StoreProcedure tag.
     */
    public static void writeXMLStoreProcedure(XMLPrintWriter writer,StoreProcedure storeProcedure, String name){
        if (storeProcedure == null){
            return;
        }
        
        writer.startTAG("StoreProcedure");
        if (name != null) {
            writer.attr("name", name);
        }

        writer.classAttr(storeProcedure.getClass());
        storeProcedure.writeXML(writer);
        writer.end();
    }
    
    public static void writeXMLDictionary(XMLPrintWriter writer, Dictionary dictionary) {
        writeXMLDictionary(writer, dictionary, null);
    }
    
    /**
     * Mirrors writeXMLConnection. The recorded class is what readXMLDictionary later matches by
     * suffix.
     */
    public static void writeXMLDictionary(XMLPrintWriter writer,
            Dictionary dictionary, String name) {
        if (dictionary == null) {
            return;
        }
        
        writer.startTAG("Dictionary");
        if (name != null) {
            writer.attr("name", name);
        }
        
        writer.classAttr(dictionary.getClass());
        dictionary.writeXML(writer);
        writer.end();
    }
    
    public static DataFunction readXMLDataFunction(XMLableReader reader) {
        DataFunction function = null;
        
        try {
            // The two replacements run in order, so both older package prefixes end at
            // com.fr.data.util.function. For example, "com.fr.data.function.X" becomes
            // "com.fr.data.impl.function.X" and then "com.fr.data.util.function.X". Swapping the
            // two steps would leave the first form stuck at impl.
            Class functionClass = reader.getAttrAsClass("function", new ClassNameParser() {
                public String parse(String original) {
                    original = StableUtils.replaceAllString(original, "com.fr.data.function", "com.fr.data.impl.function");
                    original = StableUtils.replaceAllString(original, "com.fr.data.impl.function", "com.fr.data.util.function");
                    return original;
                }
            });
            // Any failure here falls back to NoneFunction: a class that cannot be resolved, a
            // class that is not a DataFunction, or one that cannot be created with a no-argument
            // constructor. So this method never returns null.
            function = (DataFunction)functionClass.newInstance();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            function = new NoneFunction();
        }
        
        return function;
    }
    
    /**
     * Applies the same two-step package mapping as the reader overload, but to a plain class-name
     * string loaded with GeneralUtils.classForName. It falls back to NoneFunction in the same way.
     */
    public static DataFunction readXMLDataFunction(String className) {
        DataFunction function = null;
        
        String originalClassName = className;
        originalClassName = StableUtils.replaceAllString(originalClassName, "com.fr.data.function", "com.fr.data.impl.function");
        originalClassName = StableUtils.replaceAllString(originalClassName, "com.fr.data.impl.function", "com.fr.data.util.function");
        
        Class functionClass;
        try {
            functionClass = GeneralUtils.classForName(originalClassName);
            function = (DataFunction)functionClass.newInstance();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            function = new NoneFunction();
        }
        
        return function;
    }

    /**
     * 读取XML数据
     *
     * @param reader 读取XML对象
     */
    public static Connection readXMLConnectionMap(XMLableReader reader) {
        // The callback sees the element's attributes first and clears every connection held by the
        // datasource manager. The map therefore replaces the manager's contents instead of merging
        // into them.
        final DatasourceManagerProvider datasourceManager = DatasourceManager
                .getProviderInstance();
        XMLObject dummyObject = new XMLObject(null) {
            public void readXML(XMLableReader reader) {
                if (reader.isAttr()) {
                    datasourceManager.clearAllConnection();
                }
                
                if (reader.isChildNode() && "Connection".equals(reader.getTagName())) {
                    String name = null;
                    String s = null;
                    
                    // The name stays null unless the Connection child carries a name attribute.
                    if ((s = reader.getAttrAsString("name", null)) != null) {
                        name = s;
                    }
                    
                    // A child without a name is skipped before its content is read, so it never
                    // reaches the manager.
                    if (name == null) {
                        return;
                    }
                    
                    // obj is the holder field of the XMLObject and is overwritten for each named
                    // child. The method therefore returns the last connection read, or null when
                    // there was none.
                    obj = readXMLConnection(reader);
                    
                    datasourceManager.putConnection(name, (Connection) obj);
                }
            }
        };
        
        reader.readXMLObject(dummyObject);
        
        return (Connection)dummyObject.getObject();
    }
    
    /*
     * 读取Connection
     */
    public static Connection readXMLConnection(XMLableReader reader) {
        // With no class attribute the result is null. ConnectionFactory gets the first chance to
        // build the connection from the class name, and reflection is used only when it yields
        // null.
        Connection connection = null;
        String s = null;
        
        if ((s = reader.getAttrAsString("class", null)) != null) {
            connection = ConnectionFactory.readDatabaseFromXML(s);
            if (connection == null) {
                try {
                    connection = (Connection)reader.getAttrAsClass().newInstance();
                } catch (Exception e) {
                    // A reflection failure is logged at info level and leaves the connection null.
                    // The element content is then not read.
                    FineLoggerFactory.getLogger().info("can't find class : " + e.getMessage());
                }
            }
            if (connection != null) {
                reader.readXMLObject(connection);
            }
        }

        return connection;
    }

    /**
     * Always returns a StoreProcedure instance. When the class attribute is missing or does not
     * end with ".StoreProcedure", the instance stays default-constructed and the element content
     * is left unread.
     */
    public static StoreProcedure readXMLStoreProcedure(XMLableReader reader) {
        StoreProcedure storeProcedure = null;
        String s = null;
        storeProcedure = new StoreProcedure();
        if ((s = reader.getAttrAsString("class", null)) != null) {
            String className = s;
            if (className.endsWith(".StoreProcedure")) {
                reader.readXMLObject(storeProcedure);
            }
        }
        return storeProcedure;
    }


    /**
     * 读取XML数据
     * 
     * @param reader
     *            读取XML对象
     */
    public static TableData readXMLTableData(XMLableReader reader) {
        TableData tableData = null;
        String s = null;
        
        if ((s = reader.getAttrAsString("class", null)) != null) {
            
            String className = s;
            
            // Before any type is chosen, the class name passes through TransferPackageProvider
            // plugins, which may rewrite it.
            className = compatibleOldClass(className);

            // that's empty tabledata.
            if (className.endsWith(".TableData$1")) {
                // The shared empty instance is returned as is, without reading any content into
                // it.
                tableData = TableData.EMPTY_TABLEDATA;
            } else {
                try {
                    // decide the tabledata type
                    tableData = parseTableDataInstanceByPlugin(className);
                    if(tableData == null){
	                    if (className.endsWith(".DBTableData") || className.endsWith(".JDBCTableData") || className.equals("JDBCTableData")) {
	                        tableData = new DBTableData();
	                    } else if (className.endsWith(".EmbeddedTableData")) {
	                        tableData = new EmbeddedTableData();
	                    } else if (className.endsWith(".NameTableData")) {
	                        tableData = new NameTableData();
	                    } else if (className.endsWith(".GlobalRecursionTableData")) {
	                        tableData = new RecursionTableData();
	                    } else {
	                        final Class attrClass = reader.getAttrAsClass();
	                        // Classes annotated with ErrorMarker are never instantiated. The
	                        // element is handed to TableDataErrorMarker.build, as it is when a
	                        // class cannot be found.
	                        if (attrClass.isAnnotationPresent(ErrorMarker.class)) {
	                            return TableDataErrorMarker.build(reader);
	                        }
	                        tableData = (TableData) attrClass.newInstance();
	                    }
                    }
                    // Whichever instance was chosen, built-in or from a plugin, is filled from the
                    // element content here.
                    reader.readXMLObject(tableData);
                } catch (ClassNotFoundException e) {
                    // ClassNotFoundException时只保存数据信息,先保存XML后读取,保证这些数据不会丢失.
                    return TableDataErrorMarker.build(reader);
                } catch (Exception e) {
                    // Other failures, such as instantiation errors, a cast to TableData that
                    // fails, or errors while reading the content, are logged and make the whole
                    // element read as null.
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    return null;
                }
            }
        }
        
        return tableData;
    }

    /*
     * 读取TableData实例.(插件: 首先返回满足指定表达式的表数据实例.)
     */
    private static TableData parseTableDataInstanceByPlugin(String clNamePattern){
    	// Returns a fresh instance from the first provider whose matchPattern accepts the class
    	// name. If that provider's newInstance throws, the error is logged and the search goes on
    	// to later providers. The result is null when there is no agent, no provider set, or no
    	// match.
    	TableData tableData = null;
    	
    	ExtraClassManagerProvider xProvider = (ExtraClassManagerProvider)PluginModule.getAgent(PluginModule.ExtraCore);
		if (xProvider != null) {
			Set<TableDataBuildProvider> set = xProvider.getArray("TableDataBuildProvider");
			if (set != null && !set.isEmpty()) {
				Iterator<TableDataBuildProvider> it = set.iterator();
				
				while(it.hasNext()){
					TableDataBuildProvider provider = it.next();
					if(provider.matchPattern(clNamePattern)){
						try {
							return provider.newInstance();
						} catch (Exception ex) {
			    			FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
						}
					}
				}
			}
		}
		
		return tableData;
    }
    
    /*
     * 读取TableData表数据属性类型.(插件: 首先返回满足指定表达式的属性类型.)
     */
    private static Class<? extends TableData> parseTableDataAttrClassByPlugin(TableData tableData){
    	// Returns the attribute class of the first provider whose build class passes
    	// StableUtils.classInstanceOf against the table data's runtime class. Null tells
    	// writeXMLTableData to record the runtime class instead.
    	ExtraClassManagerProvider xProvider = (ExtraClassManagerProvider)PluginModule.getAgent(PluginModule.ExtraCore);
		if (xProvider != null) {
			Set<TableDataBuildProvider> set = xProvider.getArray("TableDataBuildProvider");
			if (set != null && !set.isEmpty()) {
				Iterator<TableDataBuildProvider> it = set.iterator();
				
				while(it.hasNext()){
					TableDataBuildProvider provider = it.next();
					if(StableUtils.classInstanceOf(provider.getBuildClass(), tableData.getClass())){
						return provider.getAttrClass();
					}
				}
			}
		}
		return null;
    }
    
    /**
     * The first provider that accepts the name decides the rewritten name. When no agent is
     * present or nothing accepts, the name comes back unchanged.
     */
    private static String compatibleOldClass(String className) {
    	ExtraClassManagerProvider xProvider = (ExtraClassManagerProvider)PluginModule.getAgent(PluginModule.ExtraCore);
		if (xProvider != null) {
			Set<TransferPackageProvider> providerSet = xProvider.getArray("TransferPackageProvider");
			if (providerSet != null) {
				for (TransferPackageProvider provider : providerSet) {
					if (provider.accept(className)) {
						return provider.transfer(className);
					}
				}
			}
    	}
    	return className;
    }
    
    /**
     * 读取XML数据
     * 
     * @param reader
     *            读取XML对象
     */
    public static Dictionary readXMLDictionary(XMLableReader reader) {
        Dictionary dictionary = null;
        String s = null;
        
        if ((s = reader.getAttrAsString("class", null)) != null) {
            
            String className = s;
            // Several older aliases map onto three built-in dictionary types. For example,
            // ".DBMap" and ".SimpleDBMap" both give DatabaseDictionary, and ".ListMap" gives
            // CustomDictionary.
            boolean isTableDataDict = className.endsWith(".TableDataDict") || className.endsWith(".TableDataMap");
            boolean isDatabaseDict = className.endsWith(".DBDict") || className.endsWith(".DBMap");
            boolean isSimpleDBMap = className.endsWith(".JDBCMap") || className.endsWith(".SimpleDBMap");
            // The simple-map names are folded into the database case, so they are handled by
            // DatabaseDictionary.
            isDatabaseDict = isDatabaseDict || isSimpleDBMap;
            boolean isCustomDict = className.endsWith(".CustomDictionary") || className.endsWith(".CustomDict");
            boolean isCustomMap = className.endsWith(".CustomMap") || className.endsWith(".ListMap");
            
            if (className.endsWith(".TableDataDictionary") || isTableDataDict) {
                dictionary = new TableDataDictionary();
            } else if (className.endsWith(".DatabaseDictionary") || isDatabaseDict) {
                dictionary = new DatabaseDictionary();
            } else if (isCustomDict || isCustomMap) {
                dictionary = new CustomDictionary();
            } else {
                try {
                    // An unknown class is created by reflection. If that fails, the error is
                    // logged and a CustomDictionary is used instead. So whenever a class attribute
                    // is present, the result is non-null and its content is read.
                    dictionary = (Dictionary) reader.getAttrAsClass().newInstance();
                } catch (Exception e) {
                	FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    dictionary = new CustomDictionary();
                }
            }
            reader.readXMLObject(dictionary);
        }
        
        return dictionary;
    }
    
    /**
     * 读取Condition
     * 
     * @param reader
     *            读取XML对象
     */
    public static Condition readCondition(XMLableReader reader) {
        Condition condition = null;
        String s = null;
        
        // Reading the content sits inside the same try block as instantiation. A condition that
        // fails partway through reading is therefore discarded, and the method returns null.
        if ((s = reader.getAttrAsString("class", null)) != null) {
            try {
                condition = (Condition) reader.getAttrAsClass().newInstance();
                reader.readXMLObject(condition);
            } catch (Exception e) {
            	FineLoggerFactory.getLogger().error(e.getMessage(), e);
                condition = null;
            }
        }
        
        return condition;
    }
    
    public static Comparator readXMLComparator(XMLableReader reader) {
        Comparator comparator = null;
        String s = null;
        
        if ((s = reader.getAttrAsString("class", null)) != null) {
            // ClassComparator is recognised by suffix. Any other class is reflected, and a failure
            // leaves the comparator null after logging.
            if (s.endsWith(".ClassComparator")) {
                comparator = new ClassComparator();
            } else {
                try {
                    comparator = (Comparator) reader.getAttrAsClass().newInstance();
                } catch (Exception e) {
                	FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
            
            // Content is read only for comparators that implement XMLable. Others are restored
            // from their class alone, matching writeXMLComparator, which writes a body only in
            // that case.
            if (comparator instanceof XMLable) {
                reader.readXMLObject((XMLable) comparator);
            }
        }
        
        return comparator;
    }
    
    public static void writeXMLComparator(XMLPrintWriter writer, Comparator comparator) {
        if (comparator == null) {
            return;
        }
        
        writer.startTAG("Comparator");
        writer.classAttr(comparator.getClass());
        
        // A comparator that is not XMLable is saved as an empty tag that carries only its class.
        if (comparator instanceof XMLable) {
            ((XMLable) comparator).writeXML(writer);
        }
        
        writer.end();
    }
    
    public static void writeXMLCondition(XMLPrintWriter writer, Condition condition) {
        if (condition == null) {
            return;
        }
        
        writer.startTAG("Condition");
        // The class attribute lets readCondition create the right type by reflection before it
        // reads the body written next.
        writer.classAttr(condition.getClass());
        
        condition.writeXML(writer);
        
        writer.end();
    }
    
    public static DataSource readXMLDataSource(XMLableReader reader) {
        DataSource source = null;
        String s = null;
        
        if ((s = reader.getAttrAsString("class", null)) != null) {
            
            // The class name is trimmed only for the suffix checks. The reflection fallback reads
            // the attribute through the reader again.
            String className = s.trim();
            if (className.endsWith(".FileDataSource")) {
                source = new FileDataSource();
            } else if (className.endsWith(".URLDataSource")) {
                source = new URLDataSource();
            } else {
                try {
                    source = (DataSource) reader.getAttrAsClass().newInstance();
                } catch (Exception e) {
                	FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
            
            // A source that does not implement XMLable, or a null source left by a failed
            // reflection, is returned without reading any content.
            if (source instanceof XMLable) {
                reader.readXMLObject((XMLable) source);
            }
        }
        
        return source;
    }
    
    public static void writeXMLDataSource(XMLPrintWriter writer, DataSource source) {
        if (source == null) {
            return;
        }
        
        writer.startTAG("DataSource");
        writer.classAttr(source.getClass());
        
        // Unlike comparators, the source always writes its own body, with no XMLable check.
        source.writeXML(writer);
        
        writer.end();
    }
}
