package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.StringWriter;
import java.sql.Statement;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * An SQL data set over an in-memory H2 database: its rows through the memory and the disk-cached
 * models, a template parameter, the dialect's limit form and its XML.
 */
public class DBTableDataTest {

    private static Connection database;

    @BeforeClass
    public static void createTable() throws Exception {
        database = ConnectionFactory.createDatabase("org.h2.Driver", "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1", "sa", "");
        try (java.sql.Connection connection = database.createConnection(); Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE T (A INT, B VARCHAR(10))");
            statement.execute("INSERT INTO T VALUES (1, 'x'), (2, NULL), (3, 'z')");
        }
    }

    @Test
    public void rowsComeThroughTheMemoryAndTheDiskModelsAlike() throws Exception {
        DataModel model = new DBTableData(database, "SELECT * FROM T ORDER BY A").createDataModel(null);
        assertEquals(3, model.getRowCount());
        assertEquals("B", model.getColumnName(1));
        assertEquals("z", model.getValueAt(2, 1));
        model.release();

        AbstractDBDataModel memory = DBTableData.createCacheableDBResultSet(database, "SELECT * FROM T ORDER BY A", -1);
        AbstractDBDataModel disk = DBTableData.createCacheableDBResultSet(database, "SELECT * FROM T ORDER BY A", 0);
        assertTrue(memory instanceof MemCachedDBDataModel);
        assertTrue(disk instanceof DiskCacheDBDataModel);
        // the disk model is read row by row, as far as asked
        assertEquals(1, disk.getValueAt(0, 0));
        assertEquals(3, disk.getRowCount());
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 2; column++) {
                assertEquals(memory.getValueAt(row, column), disk.getValueAt(row, column));
            }
        }
        assertSame(Primitive.NULL, disk.getValueAt(1, 1));
        memory.release();
        disk.release();
    }

    @Test
    public void aTemplateParameterFiltersTheRowsFromTheFirstQuery() throws Exception {
        Calculator calculator = Calculator.createCalculator();
        calculator.set("p", 2);
        DataModel model = new DBTableData(database, "SELECT A FROM T WHERE A >= ${p} ORDER BY A").createDataModel(calculator);
        assertEquals(2, model.getRowCount());
        assertEquals(2, model.getValueAt(0, 0));
        model.release();

        DataModel limited = new DBTableData(database, "SELECT A FROM T ORDER BY A").createLimitDataModel(null, 2);
        assertEquals(2, limited.getRowCount());
        limited.release();
    }

    @Test
    public void theXmlReadsBackEqual() throws Exception {
        DBTableData tableData = new DBTableData(database, "SELECT A FROM T WHERE A = ${p}");
        tableData.setMaxMemRowCount(100);
        StringWriter text = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(text);
        TableDataXmlUtils.writeXMLTableData(writer, tableData, "ds");
        writer.flush();

        XMLableReader reader = XMLableReader.createXMLableReader(text.toString());
        TableData read = TableDataXmlUtils.readXMLTableData(reader);
        assertEquals(tableData, read);
        assertEquals(100, ((DBTableData) read).getMaxMemRowCount());
    }
}
