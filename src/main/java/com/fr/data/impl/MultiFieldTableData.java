/*
 * Serves the stored rows of a multi-field parameter as a table. Its data model runs a select of
 * the parameter's name column from a table named after the process name, optionally filtered by
 * id, over a connection held statically. The first result's text is parsed as a JSON array, and
 * each element is one row, with one String column per field name. Parameters, XML persistence and
 * the other createDataModel overloads add nothing.
 */
package com.fr.data.impl;

import com.fr.base.AbstractTableData;
import com.fr.base.MultiFieldParameter;
import com.fr.base.Parameter;
import com.fr.base.ServerConfig;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSON;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class MultiFieldTableData extends AbstractTableData {

    private MultiFieldParameter multiPara;
    private int id;
    private String autoIncParaName;

    public MultiFieldTableData(MultiFieldParameter multiPara) {
        // A null auto-increment name with id -1 means no where clause is added, so the query reads
        // the process table's first row.
        this(multiPara, null, -1);
    }

    public MultiFieldTableData(MultiFieldParameter multiPara, String autoIncParaName, int id) {
        this.multiPara = multiPara;
        this.autoIncParaName = autoIncParaName;
        this.id = id;
    }

    @Override
    public DataModel createDataModel(Calculator calculator) {
        return new MultiFieldDataModel();
    }

    @Override
    public DataModel createDataModel(Calculator calculator, String CORE) {
        return this.createDataModel(calculator);
    }

    @Override
    public DataModel createDataModel(Calculator calculator, int countRow) {
        return this.createDataModel(calculator);
    }

    @Override
    public Parameter[] getParameters(Calculator calculator) {
        return new Parameter[0];
    }

    @Override
    public void readXML(XMLableReader reader) {
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
    }

    public Object clone() throws CloneNotSupportedException {
        MultiFieldTableData data = (MultiFieldTableData) super.clone();
        // The parameter is copied, so the clone's query and field names follow its own copy.
        data.multiPara = (MultiFieldParameter) this.multiPara.clone();
        return data;
    }

    private Connection createConnection() {
        return PlatformDB4MultiFieldData.getDB();
    }

    /**
     * Built from names held by the parameter; for example, name "data", process "flow",
     * autoIncParaName "id" and id 7 give "select data from FR_T_FLOW where id=7".
     */
    private String createSqlString() {
        return "select " + this.multiPara.getName() + " from FR_T_" + this.multiPara.getProcessName().toUpperCase()
                + ((this.autoIncParaName == null || this.id == -1) ?
                "" : (" where " + this.autoIncParaName + "=" + this.id));
    }

    private class MultiFieldDataModel extends AbstractDBDataModel {

        private JSONArray ja;
        private String[] names;

        public MultiFieldDataModel() {
            super(createConnection(), createSqlString());
        }

        /**
         * Only the first column of the first result row is used, and newlines become <br/> before
         * parsing. Any failure, including a null string or text that is not an array, leaves an
         * empty array and so zero rows. Every column is declared as a String.
         */
        protected void initRowValueStatus() {
            names = multiPara.getAllFiledName().toArray(new String[0]);
            try {
                if (resultSet.next()) {
                    String str = resultSet.getString(1);
                    ja = (JSONArray) JSONFactory.createJSON(JSON.ARRAY,
                            str.replaceAll("\n", "<br/>")
                    );
                } else {
                    ja = (JSONArray) JSONFactory.createJSON(JSON.ARRAY);
                }
            } catch (Exception e) {
                ja = (JSONArray) JSONFactory.createJSON(JSON.ARRAY);
            }

            int len = names.length;
            columnInformations = new ColumnInformation[len];
            for (int i = 0; i < len; i++) {
                columnInformations[i] = new ColumnInformation(names[i], 1, "String", 255);
            }
        }

        @Override
        public int getRowCount() throws TableDataException {
            return ja.length();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
            // Values are fetched by column name from the row's JSON object; a JSONException or a
            // row outside hasRow gives null.
            if (hasRow(rowIndex)) {
                try {
                    JSONObject jo = (JSONObject) ja.get(rowIndex);
                    return jo.getString(columnInformations[columnIndex].getColumnName());
                } catch (JSONException e) {
                    return null;
                }
            }
            return null;
        }

    }

    /**
     * Keeps one platform connection for all instances; when the platform returns none, an embedded
     * database connection is used instead.
     */
    private static class PlatformDB4MultiFieldData {

        private static Connection db = null;

        public static Connection getDB() {
            if (db == null) {
                refreshDB();
            }

            return db;
        }

        private synchronized static void refreshDB() {
            db = ServerConfig.getInstance().getPlatformConnection();

            if (db == null) {
                db = DBUtils.getEmbeddedDB("finedb", 2);
            }
        }
    }
}
