package com.fr.data.core;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.impl.Connection;
import com.fr.data.impl.ConnectionFactory;
import org.junit.Test;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The metadata of a database and the tables the program creates itself, on H2.
 */
public class DataCoreUtilsTest {

    private static class LogTable extends AbstractTableObject {
        @Override
        protected void initColumns() {
            addColumn("ID", Types.INTEGER, new ColumnSize(10), false, true, true);
            addColumn("MESSAGE", Types.VARCHAR, new ColumnSize(200));
        }

        @Override
        public Table getTable() {
            return new Table("FINE_TEST_LOG");
        }
    }

    @Test
    public void aCreatedTableExistsAndIsListedInItsSchema() throws Exception {
        Connection database = ConnectionFactory.createDatabase("org.h2.Driver", "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1", "sa", "");
        LogTable table = new LogTable();
        try (java.sql.Connection connection = database.createConnection()) {
            connection.setAutoCommit(false);
            assertFalse(table.checkExist(connection));
            table.createTable(connection);
            assertTrue(table.checkExist(connection));
            // the identity column numbers the rows
            connection.createStatement().execute("INSERT INTO FINE_TEST_LOG (MESSAGE) VALUES ('started')");
        }

        assertTrue(Arrays.asList(DataCoreUtils.getDatabaseSchema(database)).contains("PUBLIC"));
        List<String> names = new ArrayList<String>();
        for (TableProcedure procedure : DataCoreUtils.getTables(database, "TABLE", "PUBLIC", false)) {
            names.add(procedure.getName());
        }
        assertTrue(names.contains("FINE_TEST_LOG"));
    }

    @Test
    public void dialectsFollowTheDriverAndProceduresAreTold() {
        assertEquals("q LIMIT 10 OFFSET 20", DialectFactory.try2GenerateDialectByDriver("org.postgresql.Driver").getLimitString("q", 20, 10));
        assertEquals("q LIMIT 20, 10", DialectFactory.try2GenerateDialectByDriver("org.mariadb.jdbc.Driver").getLimitString("q", 20, 10));
        assertEquals("org.quartz.impl.jdbcjobstore.StdJDBCDelegate", DialectFactory.try2GenerateDialectByDriver("org.h2.Driver").quartzDelegateClass());
        assertTrue(DBUtils.isProcedure(" { ? = call p(?)}") && DBUtils.isProcedure("EXEC p"));
        assertFalse(DBUtils.isProcedure("select callers from t"));
    }
}
