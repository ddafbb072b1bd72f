/*
 * Lists the views visible through a connection's JDBC metadata for one schema and turns each row
 * into a TableProcedure bound to the given dialect. Callers reach execute through the shared KEY
 * instance. getCatalog is the overridable hook that chooses the catalog argument passed to
 * getTables.
 */
package com.fr.data.core.db.dialect;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.base.DialectResultKey;
import com.fr.data.core.db.dialect.base.Executor;
import com.fr.log.FineLoggerFactory;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class DialectFetchTableViewKey extends DialectResultKey<TableViewParameter, TableProcedure[]> implements Executor{
    public final static DialectFetchTableViewKey KEY = new DialectFetchTableViewKey();

    @Override
    public TableProcedure[] execute(TableViewParameter param, Dialect dialect) {
        ResultSet result = null;
        List<TableProcedure> list = new ArrayList<TableProcedure>();

        try {
            Connection con = param.getConnection();
            DatabaseMetaData metaData = con.getMetaData();
            String schema = param.getSchema();
            String catalog = getCatalog(con, schema);

            String[] type = {"VIEW"};

            try {
                // The pattern % matches every name. A failed first call is retried once with the
                // same arguments, and a second failure goes to the outer catch.
                result = metaData.getTables(catalog, schema, "%", type);
            } catch (SQLException e) {
                result = metaData.getTables(catalog, schema, "%", type);
            }

            while (result.next()) {
                // In JDBC getTables results, columns 2, 3 and 4 are each view's schema, name and
                // type.
                list.add(new TableProcedure(result.getString(2), result.getString(3), result.getString(4), dialect));
            }
        } catch (SQLException e) {
            // Only the message is logged. Any views read before the failure are still returned, or
            // an empty array if none were read.
            FineLoggerFactory.getLogger().error(e.getMessage());
        } finally {
            DBUtils.close(result);
        }
        return list.toArray(new TableProcedure[list.size()]);
    }

    /**
     * schema 为null时不取 catalog
     */
    @Nullable
    protected String getCatalog(Connection con, String schema) throws SQLException {
        return schema == null ? null : con.getCatalog();
    }
}
