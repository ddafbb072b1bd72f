package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * Date and time functions evaluated from formula text.
 */
public class DateTimeFunctionTest {

    private static Object eval(String formula) throws Exception {
        return Calculator.createCalculator().evalValue(formula);
    }

    private static Date day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTime();
    }

    @Test
    public void buildsDates() throws Exception {
        assertEquals(day(2024, 2, 29), eval("DATE(2024,2,29)"));
        assertEquals(day(2023, 3, 1), eval("DATE(2023,2,29)"));
        assertEquals(day(2024, 1, 31), eval("TODATE(\"2024-01-31\",\"yyyy-MM-dd\")"));
        assertEquals(day(2024, 1, 31), eval("TODATE(\"2024/01/31\")"));
    }

    @Test
    public void readsFields() throws Exception {
        assertEquals(2024, eval("YEAR(DATE(2024,1,31))"));
        assertEquals(1, eval("MONTH(\"2024-01-31\")"));
        assertEquals(31, eval("DAY(DATE(2024,1,31))"));
        assertEquals(1, eval("WEEKDAY(DATE(2024,1,7))"));
        assertEquals(7, eval("WEEKDAY(DATE(2024,1,7),2)"));
        assertEquals(29, eval("DAYSOFMONTH(DATE(2024,2,10))"));
        assertEquals(366, eval("DAYSOFYEAR(2024)"));
    }

    @Test
    public void movesAndMeasures() throws Exception {
        assertEquals(day(2024, 3, 1), eval("DATEDELTA(DATE(2024,2,28),2)"));
        assertEquals(day(2024, 2, 29), eval("MONTHDELTA(DATE(2024,1,31),1)"));
        assertEquals(3, eval("DATEDIF(\"2020-02-29\",\"2024-02-28\",\"Y\")"));
        assertEquals(60, eval("DATEDIF(DATE(2024,1,1),DATE(2024,3,1),\"D\")"));
        assertEquals(2, eval("DATEDIF(DATE(2020,11,15),DATE(2024,2,10),\"YM\")"));
        assertEquals(45292, eval("DATETONUMBER(DATE(2024,1,1))"));
        assertSame(Primitive.ERROR_VALUE, eval("DATEDIF(DATE(2024,3,1),DATE(2024,1,1),\"D\")"));
    }

    @Test
    public void rangeOfDatabaseDates() throws Exception {
        // JDBC hands out java.sql.Date, whose toInstant() throws
        Calculator calculator = Calculator.createCalculator();
        calculator.set("from", java.sql.Date.valueOf("2024-02-28"));
        calculator.set("to", java.sql.Date.valueOf("2024-03-01"));
        assertEquals(new FArray<Date>(new Date[]{day(2024, 2, 28), day(2024, 2, 29), day(2024, 3, 1)}),
                calculator.evalValue("RANGE($from,$to)"));
    }

    @Test
    public void wrongArgumentCountIsAnError() throws Exception {
        assertSame(Primitive.ERROR_NAME, eval("DATE(2024,1)"));
    }
}
