/*
 * Holds static helpers shared by the data layer: finding columns in a DataModel, building SELECT
 * statements through Select, reading and charset-converting ResultSet values through a
 * SQLTypeHandler, and turning values into tagged text and back. It also keeps per-connection
 * caches of schemas, tables, views and procedures. The get methods fill these caches from
 * DataOperator on a miss. The refresh methods overwrite or drop entries, so the next get fetches
 * them again.
 */
package com.fr.data.core;

import com.fr.base.TableData;
import com.fr.data.core.db.BinaryObject;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.SQLTypeHandler;
import com.fr.data.core.i18n.DisplayFunctionName;
import com.fr.data.impl.Connection;
import com.fr.data.operator.DataOperator;
import com.fr.data.util.function.DataFunction;
import com.fr.file.DatasourceManagerProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import oracle.jdbc.OracleTypes;

public class DataCoreUtils {

	/**
	 * All four caches are static HashMaps keyed by Connection, so a lookup finds an entry only for
	 * a key equal to the one it was stored under.
	 */
	private static Map schemaMap = new HashMap();    // 内存中缓存所有连接的schema(Connection, String[])

	private static Map tableMap = new HashMap();     // 内存中缓存所有连接，每个连接下所有schema中所有tables(Connection, Map(String, TableProcedure[]))
	                                                 // 这个Map的结构就是 (schema, 该schema下的所有tables)

	private static Map viewMap = new HashMap();      // 所有连接，所有schema下的视图作用同tableMap

	private static Map procedureMap = new HashMap(); // 所有连接，所有schema下的存储过程作用同tableMap

	/**
	 * Exclusive upper bound on the numeric suffix getOnlyColumnName tries, so suffixes run from _2
	 * to _1199.
	 */
	private static final int NUM = 1200;

	private DataCoreUtils() {

	}

	/**
	 * Linear scan that returns the first column whose name matches by tableDataColumnNameEquals,
	 * or -1 when none does.
	 */
	public static int getColumnIndexByName(DataModel model, String columnName)
			throws TableDataException {
		int colCount = model.getColumnCount();
		for (int i = 0; i < colCount; i++) {
			String name = model.getColumnName(i);
			if (ComparatorUtils.tableDataColumnNameEquals(name, columnName)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Reads the public int constant on OracleTypes whose field name is the upper-cased type name.
	 * Any failure returns -10, including an unknown name or a null name.
	 */
	public static int calculateOracleType(String typeName) {
		try {
			Field field = OracleTypes.class.getDeclaredField(typeName
					.toUpperCase());
			return field.getInt(OracleTypes.class);
		} catch (Exception ex) {
			return -10;
		}
	}


	/**
	 * Drops the package prefix and then the last eight characters, the length of "Function". For
	 * example, com.x.SumFunction gives "Sum". The class name must end with that suffix for the
	 * result to make sense.
	 */
	public static String getFunctionBriefName(DataFunction dataFunc) {
		if (dataFunc == null) {
			return StringUtils.EMPTY;
		}

		String functionName = dataFunc.getClass().getName();
		int startIdx = functionName.lastIndexOf(".") != -1 ? functionName
				.lastIndexOf(".") + 1 : 0;
		int endIdx = functionName.length() - "Function".length();

		return functionName.substring(startIdx, endIdx);
	}

	/**
	 * 得到相应函数的本地化显示名称
	 * @param dataFunc
	 * @return
	 */
	public static String getFunctionDisplayName(DataFunction dataFunc) {
		if (dataFunc == null) {
			return StringUtils.EMPTY;
		}

		// Cuts the short name the same way as getFunctionBriefName, then uses it to find the
		// localized text.
		String functionName = dataFunc.getClass().getName();
		int startIdx = functionName.lastIndexOf(".") != -1 ? functionName
				.lastIndexOf(".") + 1 : 0;
		int endIdx = functionName.length() - "Function".length();

		//获得本地化函数名字的键
		String key = DisplayFunctionName.getLocaleKey(functionName.substring(startIdx, endIdx));

		return InterProviderFactory.getProvider().getLocText(key);
	}

	/**
	 * 获得SELECT_SQL语句，备注说明
	 * 
	 * @param schema
	 *            数据库
	 * @param tableName
	 *            表名
	 * @param dialect
	 *            数据库的方言
	 * @return
	 */
	public static String createSelectSQL(String schema, String tableName,
			Dialect dialect) {
		return createSelectSQL(new Table(schema, tableName), null, dialect);
	}

	/**
	 * 创建SELECT SQL语句
	 * 
	 * @param schema
	 * @param tableName
	 * @return
	 */
	public static String createSelectSQL(String schema, String tableName) {
		return createSelectSQL(new Table(schema, tableName), null, null);
	}

	/**
	 * 获得SELECT_SQL语句，备注说明
	 * 
	 * @param table
	 *            表
	 * @param dialect
	 * @return
	 */
	public static String createSelectSQL(Table table, Dialect dialect) {
		return createSelectSQL(table, null, dialect);
	}

	/**
	 * 获得SELECT_SQL语句，备注说明
	 * 
	 * @param table
	 *            表
	 * @param dialect
	 * @return
	 */
	public static String createSelectSQL(Table table, String[] nameArray,
			Dialect dialect) {
		Select select = new Select(table, dialect);
		
		// A null column array adds no columns, so Select decides which columns the statement
		// covers.
		int count = nameArray == null ? 0 : nameArray.length;
		for(int i = 0; i < count; i++){
			select.addColumnName(nameArray[i]);
		}
		
		return select.toNormalSQLString();
	}

	/**
	 * 获得SELECT_SQL语句，备注说明
	 * 
	 * @param schema
	 *            数据库
	 * @param tableName
	 *            表名
	 * @param dialect
	 *            数据库的方言
	 * @return
	 */
	public static String createColumnSelectSQL(String schema, String tableName,
			Dialect dialect) {
		return createColumnSelectSQL(new Table(schema, tableName), dialect);
	}

	/**
	 * 获得SELECT_SQL语句，备注说明
	 * 
	 * @param table
	 *            表
	 * @param dialect
	 *            数据库的方言
	 * @return
	 */
	public static String createColumnSelectSQL(Table table, Dialect dialect) {
		// Uses noResultSQL, so the statement exposes the table's columns without returning its
		// rows.
		return new Select(table, dialect).noResultSQL();
	}

	/**
	 * 获取resultSet_object对象
	 * @param resultSet
	 * @param index
	 * @param sqlType
	 * @param oriCharset
	 * @param targetCharset
	 * @param handler
	 * @param forceChangeCharset  如果是true, 则不论原始字符集是什么一律强行转换为目标字符集
	 * @return
	 * @throws SQLException
	 */
	public static Object getResultSetObject(ResultSet resultSet, int index,
			int sqlType, String oriCharset, String targetCharset,
			Dialect dialect, SQLTypeHandler handler, boolean forceChangeCharset)
			throws SQLException {
		// Only String values get their bytes converted. A BinaryObject only gets the target
		// charset name recorded on it and is returned as it is.
		Object o = getResultSetObject(resultSet, index, sqlType, dialect, handler);
		if (forceChangeCharset) {
			if (o instanceof String) {
				return DBUtils.changeCharset((String)o, oriCharset, targetCharset);
			} else if (o instanceof BinaryObject) {
				((BinaryObject)o).setCharsetName(targetCharset);
			}
		}

		// A SQL NULL comes back as Primitive.NULL rather than Java null.
		return o == null ? Primitive.NULL : o;
	}

	/**
	 * 返回table data, 如果tabledata数据源中有，则返回之，
	 * @param mgr
	 * @param tableDataName      table data name
	 * @return
	 */
	public static TableData getClonedTableData(DatasourceManagerProvider mgr, String tableDataName) throws Exception{
		// Returns whatever the manager hands back. This method copies nothing itself.
		return mgr.getTableData(tableDataName);
	}

	public static Object getResultSetObject(ResultSet resultSet, int index, int sqlType, 
			Dialect dialect, SQLTypeHandler handler) throws SQLException {
   	 // The dialect argument is not used here; the handler alone turns the column at index into an
   	 // object for the given sqlType.
   	 return handler.getValue(resultSet, sqlType, index);
	}

	/**
	 * Encodes a value as text with a type tag so readDictObject can rebuild it. For example,
	 * Integer 5 gives "5:I" and null gives "null:null". Strings get no tag, and Number types
	 * outside the six listed fall through to plain toString.
	 */
	public static String writeDictObject(Object obj) {
		if (obj == null) {
			return "null:null";
		}

		if (obj instanceof String) {
			return (String)obj;
		} else if (obj instanceof Number) {
			if (obj instanceof Integer) {
				return obj + ":I";
			} else if (obj instanceof Long) {
				return obj + ":L";
			} else if (obj instanceof Float) {
				return obj + ":F";
			} else if (obj instanceof Double) {
				return obj + ":D";
			} else if (obj instanceof BigInteger) {
				return obj + ":BI";
			} else if (obj instanceof BigDecimal) {
				return obj + ":BD";
			}
		} else if (obj instanceof Boolean) {
			return ((Boolean)obj).toString() + ":B";
		} else if (obj instanceof Date) {
			return DateUtils.DATEFORMAT2.format((Date)obj) + ":DT";
		}

		return obj.toString();
	}

	/**
	 * Reverses writeDictObject by looking at the suffix. For example, "5:I" gives Integer 5. Text
	 * without a colon, or with an unknown tag, comes back unchanged. A string that itself ends in
	 * a tag such as ":L" is parsed as that type.
	 */
	public static Object readDictObject(String text) {
		Object obj = text;

		if (obj == null || !text.matches(".*:.*")) {
			return obj;
		}

		if (text.equals("null:null")) {
			return null;
		}

		try {
			if (text.endsWith(":I")) {
				obj = Integer.valueOf(text.substring(0, text.length() - 2));
			} else if (text.endsWith(":L")) {
				obj = Long.valueOf(text.substring(0, text.length() - 2));
			} else if (text.endsWith(":F")) {
				obj = Float.valueOf(text.substring(0, text.length() - 2));
			} else if (text.endsWith(":D")) {
				obj = Double.valueOf(text.substring(0, text.length() - 2));
			} else if (text.endsWith(":BI")) {
				obj = new BigInteger(text.substring(0, text.length() - 3));
			} else if (text.endsWith(":BD")) {
				obj = new BigDecimal(text.substring(0, text.length() - 3));
			}
		} catch (NumberFormatException ne) {
			// A tag whose prefix fails to parse leaves the original text as the result.
			obj = text;
		}

		// These checks sit outside the try because neither depends on number parsing. ":BI" and
		// ":BD" do not end with ":B", and ":DT" does not end with ":D", so no tag is mistaken for
		// another.
		if (text.endsWith(":B")) {
			obj = Boolean.valueOf(text.substring(0, text.length() - 2));
		} else if (text.endsWith(":DT")) {
			obj = DateUtils.object2Date(text.substring(0, text.length() - 3), true);
		}

		return obj;
	}
	
	/**
	 * @param model
	 * @param row 为行号
	 * @param index 为列号，-1列为行索引号
	 * @return
	 */
	public static Object getTableDataValue(DataModel model, int row, int index){
		//小于-1的列号无效
		if (index < -1) {
			return null;
		}
		
		Object obj = null;
		try {
			// Column -1 returns a 1-based row number. For example, row 0 gives 1.
			obj =  index == -1? new Integer(row+1) : model.getValueAt(row, index);
		} catch (TableDataException e) {
			// A read error is logged and the method returns null, so callers cannot tell a failed
			// read from a null cell.
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
		}
		
		return obj;
	}
	
	/**
	 * 将列名中的空格，转化为下划线
	 */
	public static String getOnlyColumnName(List columnList, String columnName) {
		// After spaces become underscores, a name already in the list gets the first free suffix.
		// For example, "Order Id" with "Order_Id" taken becomes "Order_Id_2". If every suffix up
		// to _1199 is taken, the duplicate name is returned.
		columnName = StableUtils.replaceAllString(columnName, " ", "_");
		if (columnList.contains(columnName)) {
			for (int i = 2; i < NUM; i++) {
				String firstColumnName = columnName + "_" + i;
				if (!columnList.contains(firstColumnName)) {
					return firstColumnName;
				}
			}
		}
		return columnName;
	}
	
	/**
	 * 得到数据库Schema列表
	 * @param connection
	 * @return
	 */
	public static String[] getDatabaseSchema(Connection connection) {
		// A cached array, including an empty one, is returned without querying again.
		String[] schemas = (String[]) schemaMap.get(connection);

		if (schemas == null) {
			try {
				schemas = DataOperator.getInstance().getTableSchema(connection);
				if(schemas == null) {
					schemas = new String[0];
				} else {
					// Sorted before caching, so callers see schemas in alphabetical order.
					Arrays.sort(schemas);
				}
				schemaMap.put(connection, schemas);
			} catch (Exception e) {
				// On failure nothing is cached, so the next call queries again; this call returns
				// an empty array.
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
			}
		}

		return schemas == null ? ArrayUtils.EMPTY_STRING_ARRAY : schemas;
	}

	/**
	 * Always queries and overwrites the cache entry. Unlike getDatabaseSchema, it stores the array
	 * in the order returned, without sorting. On failure the old entry stays.
	 */
	public static void refreshSchema(Connection connection) {
		//再次保存schema到内存中的map中
		try {
			String[] refreshSchemas = DataOperator.getInstance().getTableSchema(connection);
			if (refreshSchemas == null) {
				refreshSchemas = new String[0];
			}
			schemaMap.put(connection, refreshSchemas);
		} catch (Exception e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
		}  
	}

	/**
	 * Picks the cache by type; any other type returns null. Within the chosen cache, each
	 * connection maps schema to array. Only a missing schema is fetched, and a null result is
	 * stored as an empty array so it is not fetched again. A fetch exception propagates and caches
	 * nothing.
	 */
	public static TableProcedure[] getTables(Connection connection, String type, String schema, boolean
	is_From_Parent) throws Exception{
		Map objNameList = null;

		if (ComparatorUtils.equals(type, "TABLE")) {
			objNameList = tableMap;
		} else if(ComparatorUtils.equals(type, "VIEW")) {
			objNameList = viewMap;
		} else if(ComparatorUtils.equals(type, "PROCEDURE")){
			objNameList = procedureMap;
		} else {
            return null;
        }
		
		if(is_From_Parent && ComparatorUtils.equals(type, "TABLE")){
			// The query type changes, but the result is still stored in tableMap under the same
			// schema. Whichever call fills that schema first decides what later TABLE calls get.
			type = "ALLTABLE"; //指表结构（表和视图），而不是单单表
		}
		Map map = (Map) objNameList.get(connection);

		TableProcedure[] tables = null;

		if (map == null) {
			map = new HashMap();
			tables = DataOperator.getInstance().getTableProcedure(connection, type, schema);
			if(tables == null){
				tables = new TableProcedure[0];
			}
			map.put(schema, tables);
			objNameList.put(connection, map);
		} else {
			tables = (TableProcedure[]) map.get(schema);
			if (tables == null) {
				tables = DataOperator.getInstance().getTableProcedure(connection, type, schema);
				if(tables == null){
					tables = new TableProcedure[0];
				}
				map.put(schema, tables);
				objNameList.put(connection, map);
			}
		}

		return tables;
	}

	/**
	 * With no cached procedures for the connection, the whole request goes to DataOperator and
	 * nothing is cached here; putProcedureMap is how such a map gets stored. Otherwise, each named
	 * schema is served from the cache, and missing ones are fetched and cached. An empty schema
	 * array returns every cached array in map order.
	 */
	public static List getProcedures(Connection connection, String[] schema, boolean
	 isCache, boolean isPage) throws Exception{
		Map map = (Map) procedureMap.get(connection);

		List list = null;

		if(map == null || map.size() == 0) {
			list = DataOperator.getInstance().getProcedures(connection, schema, isCache, isPage);
		} else {
			list = new ArrayList();
			if (schema.length > 0) {
				TableProcedure[] procedures = null;
				for (int i = 0; i < schema.length; i++) {
					procedures = (TableProcedure[]) map.get(schema[i]);
					if (procedures == null) {
						List temp = DataOperator.getInstance().getProcedures(connection, new String[]{schema[i]}, isCache, isPage);
						if(temp != null && temp.size() > 0) {
							// The per-schema fetch returns a list whose first element is taken as
							// that schema's procedure array.
							procedures = (TableProcedure[]) temp.get(0);
						} else {
							procedures = new TableProcedure[0];
						}
						map.put(schema[i], procedures);
					}
					list.add(procedures);
				}

				procedureMap.put(connection, map);
			} else {
				Set entrySet = map.entrySet();
				for(Iterator iter = entrySet.iterator(); iter.hasNext(); ){
					Entry entry = (Entry) iter.next();
					list.add(entry.getValue());
				}
			}
		}
		return list;
	}
	
	public static void putProcedureMap(Connection connection, Map pMap){
		procedureMap.put(connection, pMap);
	}
	
	/**
	 * Removes one schema's entry so the next getTables call for it queries again. An unknown type
	 * or an uncached connection does nothing.
	 */
	public static void refreshTables(Connection connection, String type, String schema){
		Map objNameList = null;

		if (ComparatorUtils.equals(type, "TABLE")) {
			objNameList = tableMap;
		} else if(ComparatorUtils.equals(type, "VIEW")) {
			objNameList = viewMap;
		} else if(ComparatorUtils.equals(type, "PROCEDURE")){
			objNameList = procedureMap;
		} else {
            return;
        }

		Map map = (Map) objNameList.get(connection);

		if (map == null) {
			return;
		} else {
			map.remove(schema);
		}
	}

	/**
	 * 返回每一列表头在给定表中的indic，没有找到的列表头，indic为-1
	 * @param model
	 * @param headerNames
	 * @return
	 */
	public static int[] getColumnIndics(DataModel model, String[] headerNames) {

		// A null model gives an empty array instead of one -1 per header.
		if (model == null) {
			return new int[0];
		}

		int[] realIndics = new int[headerNames.length];
		for (int i = 0; i < realIndics.length; i++) {
			realIndics[i] = -1;
		}

		try{
			for (int i = 0; i < headerNames.length; i++) {
				int indic = model.getColumnIndex(headerNames[i]);
				// getColumnIndex signals a missing column with Integer.MIN_VALUE, which is turned
				// into -1 here.
				indic = indic == Integer.MIN_VALUE ? -1 : indic;
				realIndics[i] = indic;
			}
		} catch(Exception ex) {
			// An exception stops the loop. Headers not yet reached keep their initial -1.
			FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
		}

		return realIndics;
	}


}
