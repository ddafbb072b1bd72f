package com.fr.general.sql;

import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/**
 * A query made into one that returns no row: it still runs and names its columns.
 */
public class SqlUtilsTest {

    @Test
    public void aSelectBecomesOneWithoutRows() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:", "sa", "");
             Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE T (A INT, X INT)");
            statement.execute("INSERT INTO T VALUES (1, 1), (2, 1)");
            for (String sql : new String[]{"select a from t where x=1", "select a from t union select x from t"}) {
                String converted = SqlUtils.tryConvertToNoRecord(sql);
                assertNotEquals(sql, converted);
                try (ResultSet rs = statement.executeQuery(converted)) {
                    assertEquals(1, rs.getMetaData().getColumnCount());
                    assertFalse(rs.next());
                }
            }
        }
        // a query beginning with WITH is left as it is
        assertEquals("with q as (select 1) select * from q", SqlUtils.tryConvertToNoRecord("with q as (select 1) select * from q"));
    }
}
