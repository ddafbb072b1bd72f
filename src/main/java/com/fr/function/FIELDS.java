/*
 * Reads the column names of a database table for report formulas. The first argument names a
 * configured datasource connection and the second names a table. The code opens a JDBC connection
 * and asks DBUtils for the columns of a select-all query on that table, then returns them as an
 * FArray.
 */
package com.fr.function;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.script.AbstractFunction;
import com.fr.security.function.RestrictScript;
import com.fr.stable.Primitive;

import java.sql.SQLException;

@RestrictScript
public class FIELDS extends AbstractFunction {
    public FIELDS() {
    }

    public Object run(Object[] args) {
        // Any argument count other than two gives ERROR_NAME, before nulls are checked.
        if (args.length != 2) {
            return Primitive.ERROR_NAME;
        } else if (args[1] != null && args[0] != null) {
            String connectionName = GeneralUtils.objectToString(args[0]);
            String tblName = GeneralUtils.objectToString(args[1]);
            Connection con = DatasourceManager.getProviderInstance().getConnection(connectionName);
            if (con == null) {
                return Primitive.NULL;
            } else {
                java.sql.Connection dbcon = null;

                try {
                    // Failures are only logged, so dbcon stays null and the check below returns
                    // NULL.
                    dbcon = con.createConnection();
                } catch (Exception e) {
                    this.log(e.getMessage(), e);
                }

                if (dbcon == null) {
                    return Primitive.NULL;
                } else {
                    String[] columnNames;
                    try {
                        String sql = "select * from " + DBUtils.table2SQL(dbcon, tblName);
                        columnNames = DBUtils.checkInColumnNames(dbcon, DialectFactory.generateDialect(dbcon), sql);
                    } catch (SQLException e) {
                        this.log(e.getMessage(), e);
                        // A SQLException yields an empty FArray rather than NULL.
                        columnNames = new String[0];
                    } finally {
                        // The finally block closes the connection on success and on every
                        // exception path.
                        DBUtils.closeConnection(dbcon);
                    }

                    return new FArray(columnNames);
                }
            }
        } else {
            return Primitive.NULL;
        }
    }

    public Type getType() {
        return REPORT;
    }
}
