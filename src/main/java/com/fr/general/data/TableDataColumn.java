/*
 * Refers to a table data column either by 1-based index or by name and resolves it to a 0-based
 * index against a DataModel. Each instance caches its first resolution in realColumnIndex, so
 * later calls return that value even for another model. A name starting with "=" is evaluated
 * through the CalculatorProvider, and a name such as "#3" is resolved as index 3. readXML and
 * writeXML persist the reference as XML attributes.
 */
package com.fr.general.data;

import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * 列引用可以根据名称或索引
 */

public abstract class TableDataColumn implements Serializable, Cloneable {

    /**
     * Cached 0-based result, with Integer.MIN_VALUE meaning not found; null means not yet
     * resolved, and as a transient field it starts out null again after deserialization.
     */
    protected transient Integer realColumnIndex = null;

    /**
     * With a private constructor, only the nested ColumnIndex and ColumnName classes can extend
     * this type.
     */
    private TableDataColumn() {

    }

    /**
     * 根据列名称构造
     *
     * @param columnName 名称
     * @return 列引用
     */
    public static TableDataColumn createColumn(String columnName) {
        return new ColumnName(columnName);
    }

    /**
     * 根据索引构造
     *
     * @param columnIndex 索引(1..n)
     * @return 列引用
     */
    public static TableDataColumn createColumn(int columnIndex) {
        return new ColumnIndex(columnIndex);
    }

    /**
     * 获取实际列索引
     *
     * @param dm 表数据
     * @param cp 计算引擎
     * @return 实际的列的索引
     */
    public abstract int getColumnIndex(DataModel dm, CalculatorProvider cp);

    /**
     * 获取列名称
     */
    public static String getColumnName(TableDataColumn tdc) {
        if (tdc == null) {
            return null;
        }

        if (tdc instanceof ColumnName) {
            return ((ColumnName) tdc).getName();
        }

        // Index references come back as their toString form, for example "#3".
        return tdc.toString();
    }

    /**
     * 根据索引构造的列
     */
    private static class ColumnIndex extends TableDataColumn {

        private int index;

        public ColumnIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        @Override
        public int getColumnIndex(DataModel dm, CalculatorProvider cp) {
            if (realColumnIndex == null) {
                // The sentinel is stored before the count is read, so an out-of-range index or a
                // failing getColumnCount is cached as not found and not retried.
                realColumnIndex = Integer.MIN_VALUE;
                try {
                    // Index 3 on a five-column model gives 2, while index 0 or 6 stays at
                    // Integer.MIN_VALUE.
                    if (index >= 1 && index <= dm.getColumnCount()) {
                        realColumnIndex = index - 1;
                    }
                } catch (TableDataException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
            return realColumnIndex.intValue();
        }

        @Override
        public boolean equals(Object obj) {
            // Equality and hashing use only the index, never the cached result.
            return (obj instanceof ColumnIndex && ((ColumnIndex) obj).index == this.index);
        }

        @Override
        public int hashCode() {
            return index;
        }

        @Override
        public String toString() {
            return "#" + index;
        }
    }

    /**
     * 根据名称构造的列
     */
    private static class ColumnName extends TableDataColumn {

        private String name;

        public ColumnName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * 根据名称获得列索引
         *
         * @param dm 表数据
         * @param cp 计算引擎
         * @return 列索引
         */
        @Override
        public int getColumnIndex(DataModel dm, CalculatorProvider cp) {
            if (realColumnIndex == null) {
                // A formula name is evaluated on every call and returns early, so its result is
                // never cached here; "=2" becomes ColumnIndex(2) and resolves to 1, and any other
                // result is taken as a column name. If evaluation throws UtilEvalError, the whole
                // name, "=" included, falls through to the plain lookups below.
                if (name.startsWith("=")) {
                    try {
                        Object ret = cp.evalValue(name.substring(1));
                        if (ret instanceof Number) {
                            return createColumn(((Number) ret).intValue()).getColumnIndex(dm, cp);
                        } else {
                            return createColumn(GeneralUtils.objectToString(ret)).getColumnIndex(dm, cp);
                        }
                    } catch (UtilEvalError e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    }
                }

                realColumnIndex = Integer.MIN_VALUE;

                // Any other name, one that is not "#" followed only by digits, is matched against
                // the model's column names.
                if (!name.matches("^#\\d+$")) {
                    int count = 0;
                    try {
                        count = dm.getColumnCount();
                    } catch (TableDataException e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    }

                    // The first matching column wins, and a failure to read one column's name is
                    // logged so the scan goes on with the next.
                    for (int i = 0; i < count; i++) {
                        try {
                            if (ComparatorUtils.tableDataColumnNameEquals(name, dm.getColumnName(i))) {
                                realColumnIndex = i;
                                break;
                            }
                        } catch (TableDataException e) {
                            FineLoggerFactory.getLogger().error(e.getMessage(), e);
                        }
                    }

                    if (realColumnIndex == Integer.MIN_VALUE) {
                        FineLoggerFactory.getLogger().error("Not found data column" + name);
                    }
                } else {
                    // "#3" resolves as ColumnIndex(3), giving 2; a digit run beyond int range
                    // makes parseInt throw NumberFormatException.
                    realColumnIndex = createColumn(Integer.parseInt(name.substring(1))).getColumnIndex(dm, cp);
                }
            }

            return realColumnIndex.intValue();
        }

        @Override
        public boolean equals(Object obj) {
            return (obj instanceof ColumnName && ((ColumnName) obj).name.equals(this.name));
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public String toString() {
            return name;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // A shallow copy, so the clone starts with whatever index the original has already cached.
        return super.clone();
    }

    /**
     * 根据xml的reader生成表数据列对象
     *
     * @param reader xml内容
     * @return 表数据列
     */
    public static TableDataColumn readXML(XMLableReader reader) {
        String columnName;
        // The attributes are checked in order, and the first one present wins: columnName, then
        // the 1-based ci, then the 0-based columnIndex; with none present the result is null.
        if ((columnName = reader.getAttrAsString("columnName", null)) != null) {
            return createColumn(columnName);
        }
        String ci;
        if ((ci = reader.getAttrAsString("ci", null)) != null) {
            return createColumn(Integer.parseInt(ci));
        }
        String columnIndex;
        if ((columnIndex = reader.getAttrAsString("columnIndex", null)) != null) {
            // columnIndex 从0开始, 转为1..n
            return createColumn(Integer.parseInt(columnIndex) + 1);
        }

        return null;
    }

    /**
     * 将表数据列对象的信息写输出到writer
     *
     * @param writer   写出
     * @param dataColumn 表数据列
     */
    public static void writeXML(XMLPrintWriter writer, TableDataColumn dataColumn) {
        if (dataColumn instanceof ColumnIndex) {
            // An index reference is always written as the 1-based "ci", so a legacy columnIndex
            // attribute comes back as ci after a round trip; a null reference writes nothing.
            writer.attr("ci", ((ColumnIndex) dataColumn).index);
        } else if (dataColumn instanceof ColumnName) {
            writer.attr("columnName", ((ColumnName) dataColumn).name);
        }
    }
}
