package com.fr.data.operator;

import com.fr.base.AbstractTableData;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.data.AbstractDataModel;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.DialectFetchTableViewKey;
import com.fr.data.core.db.dialect.TableViewParameter;
import com.fr.data.impl.Connection;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads what the designer shows of data sources: the schemas, tables, views and procedures of a
 * database, and previews of data sets with given parameter values.
 */
public class DataOperator {

    private static final DataOperator INSTANCE = new DataOperator();

    private DataOperator() {
    }

    public static DataOperator getInstance() {
        return INSTANCE;
    }

    /**
     * @return the database's schema names, or null when it has none
     */
    public String[] getTableSchema(Connection connection) throws Exception {
        java.sql.Connection con = connection.createConnection();
        try (ResultSet rs = con.getMetaData().getSchemas()) {
            List<String> schemas = new ArrayList<String>();
            while (rs.next()) {
                schemas.add(rs.getString("TABLE_SCHEM"));
            }
            return schemas.isEmpty() ? null : schemas.toArray(new String[schemas.size()]);
        } finally {
            DBUtils.closeConnection(con);
        }
    }

    /**
     * @param type TABLE, VIEW, ALLTABLE (tables and views) or PROCEDURE
     * @return the objects of that type in the schema (all schemas for null)
     */
    public TableProcedure[] getTableProcedure(Connection connection, String type, String schema) throws Exception {
        java.sql.Connection con = connection.createConnection();
        try {
            Dialect dialect = DialectFactory.generateDialect(con, connection.getDriver());
            if ("VIEW".equals(type)) {
                return DialectFetchTableViewKey.KEY.execute(new TableViewParameter(con, schema), dialect);
            }
            DatabaseMetaData metaData = con.getMetaData();
            List<TableProcedure> list = new ArrayList<TableProcedure>();
            if ("PROCEDURE".equals(type)) {
                try (ResultSet rs = metaData.getProcedures(null, schema, "%")) {
                    while (rs.next()) {
                        list.add(new TableProcedure(rs.getString("PROCEDURE_SCHEM"), rs.getString("PROCEDURE_NAME"), "PROCEDURE", dialect));
                    }
                }
            } else {
                // H2 2 names its tables "BASE TABLE"
                String[] types = "ALLTABLE".equals(type) ? new String[]{"TABLE", "BASE TABLE", "VIEW"} : new String[]{"TABLE", "BASE TABLE"};
                try (ResultSet rs = metaData.getTables(null, schema, "%", types)) {
                    while (rs.next()) {
                        String tableType = rs.getString("TABLE_TYPE");
                        list.add(new TableProcedure(rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME"),
                                "VIEW".equals(tableType) ? "VIEW" : "TABLE", dialect));
                    }
                }
            }
            return list.toArray(new TableProcedure[list.size()]);
        } finally {
            DBUtils.closeConnection(con);
        }
    }

    /**
     * @param isCache whether to keep the result in the procedure cache of
     *                {@link com.fr.data.core.DataCoreUtils}
     * @param isPage  whether the caller shows the list page by page; the whole list is given
     * @return a {@link TableProcedure} array per schema
     */
    public List getProcedures(Connection connection, String[] schemas, boolean isCache, boolean isPage) throws Exception {
        List<TableProcedure[]> list = new ArrayList<TableProcedure[]>();
        Map<String, TableProcedure[]> map = new java.util.HashMap<String, TableProcedure[]>();
        String[] names = schemas == null || schemas.length == 0 ? new String[]{null} : schemas;
        for (String schema : names) {
            TableProcedure[] procedures = getTableProcedure(connection, "PROCEDURE", schema);
            list.add(procedures);
            map.put(schema, procedures);
        }
        if (isCache) {
            com.fr.data.core.DataCoreUtils.putProcedureMap(connection, map);
        }
        return list;
    }

    /**
     * The data set read with the parameter values (by name), all rows for a row count of -1.
     */
    public TableData previewTableData(TableData tableData, Map parameters, int rowCount) throws Exception {
        return new PreviewTableData(tableData, parameters, rowCount, 0, -1, null, null);
    }

    /**
     * The rows from {@code start} to {@code end} (excluded) of the data set read with the parameter
     * values, with the columns named (or, where a name is not found, at the index given).
     */
    public TableData previewTableData(TableData tableData, Map parameters, int start, int end,
                                      String[] columnNames, int[] columnIndexes) throws Exception {
        return new PreviewTableData(tableData, parameters, -1, start, end, columnNames, columnIndexes);
    }

    private static final class PreviewTableData extends AbstractTableData {

        private static final long serialVersionUID = 1L;

        private final TableData tableData;
        private final Map parameters;
        private final int rowCount;
        private final int start;
        private final int end;
        private final String[] columnNames;
        private final int[] columnIndexes;

        PreviewTableData(TableData tableData, Map parameters, int rowCount, int start, int end, String[] columnNames, int[] columnIndexes) {
            this.tableData = tableData;
            this.parameters = parameters;
            this.rowCount = rowCount;
            this.start = start;
            this.end = end;
            this.columnNames = columnNames;
            this.columnIndexes = columnIndexes;
        }

        @Override
        public DataModel createDataModel(Calculator calculator) {
            Calculator c = Calculator.createCalculator();
            c.pushNameSpace(ParameterMapNameSpace.create(parameters));
            DataModel model = rowCount < 0 ? tableData.createDataModel(c) : tableData.createDataModel(c, rowCount);
            return columnNames == null && columnIndexes == null && start <= 0 && end < 0 ? model : new RangeDataModel(model, start, end, columnNames, columnIndexes);
        }

        @Override
        public ParameterProvider[] getParameters(Calculator calculator) {
            return tableData.getParameters(calculator);
        }

        @Override
        public void readXML(XMLableReader reader) {
        }

        @Override
        public void writeXML(XMLPrintWriter writer) {
        }
    }

    /**
     * Some rows and columns of a model.
     */
    private static final class RangeDataModel extends AbstractDataModel {

        private static final long serialVersionUID = 1L;

        private final DataModel model;
        private final int start;
        private final int end;
        private final int[] columns;

        RangeDataModel(DataModel model, int start, int end, String[] names, int[] indexes) {
            this.model = model;
            this.start = Math.max(0, start);
            this.end = end;
            int count = names == null ? (indexes == null ? -1 : indexes.length) : names.length;
            this.columns = count < 0 ? null : new int[count];
            for (int i = 0; i < count; i++) {
                int index = Integer.MIN_VALUE;
                try {
                    index = names == null || names[i] == null || names[i].isEmpty() ? Integer.MIN_VALUE : model.getColumnIndex(names[i]);
                } catch (TableDataException ignore) {
                    // the index given is used
                }
                columns[i] = index == Integer.MIN_VALUE && indexes != null && i < indexes.length ? indexes[i] : index;
            }
        }

        @Override
        public int getColumnCount() throws TableDataException {
            return columns == null ? model.getColumnCount() : columns.length;
        }

        @Override
        public String getColumnName(int columnIndex) throws TableDataException {
            return model.getColumnName(columns == null ? columnIndex : columns[columnIndex]);
        }

        @Override
        public int getRowCount() throws TableDataException {
            int count = model.getRowCount();
            return Math.max(0, (end < 0 ? count : Math.min(end, count)) - start);
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
            return model.getValueAt(rowIndex + start, columns == null ? columnIndex : columns[columnIndex]);
        }

        @Override
        public void release() throws Exception {
            model.release();
        }
    }
}
