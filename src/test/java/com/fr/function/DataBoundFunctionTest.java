package com.fr.function;

import com.fr.config.activator.BaseDBActivator;
import com.fr.config.activator.ConfigurationActivator;
import com.fr.data.impl.ConnectionFactory;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.module.Module;
import com.fr.script.Calculator;
import com.fr.workspace.TemporaryHome;
import org.junit.ClassRule;
import org.junit.Test;

import java.sql.Statement;
import java.util.Arrays;
import java.util.UUID;

import static org.junit.Assert.assertEquals;

/**
 * The formula functions that read data, on a connection and a data set named in the data source
 * configuration, which keeps them over a restart.
 */
public class DataBoundFunctionTest {

    @ClassRule
    public static TemporaryHome home = new TemporaryHome();

    private static Module configModule() {
        return new Module("config", Arrays.asList(new Module(new BaseDBActivator()), new Module(new ConfigurationActivator())));
    }

    @Test
    public void functionsReadTheNamedConnectionAndDataSet() throws Exception {
        com.fr.data.impl.Connection database = ConnectionFactory.createDatabase("org.h2.Driver",
                "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1", "sa", "");
        try (java.sql.Connection connection = database.createConnection(); Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE T (A INT, B VARCHAR(10))");
            statement.execute("INSERT INTO T VALUES (1, 'x'), (2, 'y'), (3, 'z')");
            statement.execute("CREATE TABLE \"MY T\" (C INT)");
            statement.execute("INSERT INTO \"MY T\" VALUES (4)");
        }
        Module first = configModule();
        first.start();
        try {
            DatasourceManager.getProviderInstance().putConnection("ds", database);
            DatasourceManager.getProviderInstance().putTableData("td", new DBTableData(new NameDatabaseConnection("ds"), "SELECT * FROM T ORDER BY A"));
        } finally {
            first.stop();
        }

        Module second = configModule();
        second.start();
        try {
            Calculator calculator = Calculator.createCalculator();
            assertEquals("y", calculator.evalValue("SQL(\"ds\", \"SELECT B FROM T WHERE A = 2\", 1)"));
            // the fifth argument caps the rows
            assertEquals("1,2", calculator.evalValue("SQL(\"ds\", \"SELECT A FROM T ORDER BY A\", 1, 0, 2)").toString());
            assertEquals("x,y,z", calculator.evalValue("RECORDS(\"ds\", \"T\", \"B\")").toString());
            assertEquals("A,B", calculator.evalValue("FIELDS(\"ds\", \"T\")").toString());
            // a table name that is no plain name is read as one name
            assertEquals("4", calculator.evalValue("RECORDS(\"ds\", \"MY T\", \"C\")").toString());
            assertEquals("C", calculator.evalValue("FIELDS(\"ds\", \"MY T\")").toString());
            // the named data set: a column, a row of it, a lookup by another column
            assertEquals("x,y,z", calculator.evalValue("VALUE(\"td\", 2)").toString());
            assertEquals("z", calculator.evalValue("VALUE(\"td\", \"B\", 3)"));
            assertEquals("y", calculator.evalValue("VALUE(\"td\", 2, 1, 2, 1)"));
            assertEquals("z", calculator.evalValue("MAP(3, \"td\", 1, 2)"));
            assertEquals(9, calculator.evalValue("MAP(9, \"td\", \"A\", \"B\")"));
        } finally {
            second.stop();
        }
    }

    @Test
    public void queryEvaluatesAnExpressionOverJson() throws Exception {
        Calculator calculator = Calculator.createCalculator();
        assertEquals("0,1,2,3,4,5,6,7,8,9,10", calculator.evalValue("QUERY(\"[0,1,2,3,4,5,6,7,8,9,10]\", \"$\")").toString());
        assertEquals(2, calculator.evalValue("QUERY(\"{\\\"a\\\":{\\\"b\\\":2}}\", \"$.a.b\")"));
        // text that is no JSON is taken as a string, quotes and all
        assertEquals("say \"hi\"", calculator.evalValue("QUERY(\"say \\\"hi\\\"\", \"$\")"));
    }
}
