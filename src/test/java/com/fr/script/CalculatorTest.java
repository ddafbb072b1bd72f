package com.fr.script;

import com.fr.function.interruption.RangeCondition;
import com.fr.function.interruption.RangeConditionScene;
import com.fr.general.FArray;
import com.fr.interruption.Condition;
import com.fr.interruption.Conditions;
import com.fr.interruption.DSConditionScene;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import antlr.RecognitionException;
import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class CalculatorTest {

    private final Calculator calculator = Calculator.createCalculator();

    private Object eval(String formula) throws UtilEvalError {
        return calculator.evalValue(formula);
    }

    @Test
    public void evaluatesOperatorsAndParameters() throws UtilEvalError {
        assertEquals(7, eval("=1+2*3"));
        assertEquals(9, eval("(1+2)*3"));
        assertEquals(8, eval("2^3"));
        assertEquals(3.5, eval("7/2"));
        assertEquals(0.3, eval("0.1+0.2"));
        assertEquals(-3, eval("-(1+2)"));
        assertEquals("ab", eval("\"a\"&\"b\""));
        assertEquals("x1", eval("\"x\"&1"));
        assertEquals("at 10:20:30", eval("\"at \"&TIME(10,20,30)"));
        assertEquals(Boolean.TRUE, eval("1<2"));
        assertEquals(Boolean.TRUE, eval("2>=2 && \"a\"==\"a\""));
        assertEquals(Boolean.FALSE, eval("3<>3 || !(1=1)"));
        assertEquals(Boolean.TRUE, eval("\"10\"=10"));

        calculator.set("p", 5);
        assertEquals(10, eval("$p*2"));
        assertEquals(5, eval("p"));
        calculator.set("$$$", "key");
        assertEquals("key!", eval("$$$&\"!\""));
        calculator.remove("p");
        assertSame(Primitive.NULL, eval("$p"));
    }

    @Test
    public void evaluatesFunctions() throws UtilEvalError {
        assertEquals("a", eval("IF(1>0,\"a\",\"b\")"));
        assertEquals("b", eval("if(1<0,\"a\",\"b\")"));
        assertEquals(Boolean.FALSE, eval("AND({true,false,true})"));
        assertEquals(Boolean.TRUE, eval("AND({true,true},1=1)"));
        assertEquals(Boolean.TRUE, eval("OR(false,1=1)"));
        assertEquals(Boolean.FALSE, eval("OR(1>2,\"a\"=\"b\")"));
        assertEquals(Boolean.TRUE, eval("OR({false,true},1>2)"));
        assertEquals(Boolean.FALSE, eval("OR({false,false})"));
        assertEquals("two", eval("SWITCH(2,1,\"one\",2,\"two\")"));
        assertSame(Primitive.NULL, eval("SWITCH(3,1,\"one\")"));
        assertEquals(new FArray<Object>(new Object[]{1, 2, 3, 4, 5}), eval("RANGE(1,5)"));
        assertEquals(new FArray<Object>(new Object[]{5, 3, 1}), eval("RANGE(5,1,-2)"));
        assertEquals(3, eval("EVAL(\"1+2\")"));
        assertEquals(Arrays.asList(1, 2), Arrays.asList(eval("SEQ()"), eval("SEQ()")));

        calculator.getLocator().setCurrent(ColumnRow.valueOf("C4"));
        assertEquals(Arrays.asList(4, 3), Arrays.asList(eval("ROW()"), eval("COL()")));
    }

    @Test
    public void datesMoveByCalendarDaysAcrossDaylightSaving() throws UtilEvalError {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(2024, Calendar.APRIL, 1);
            assertEquals(c.getTime(), eval("DATE(2024,3,31)+1"));
            assertEquals(1, eval("DATE(2024,4,1)-DATE(2024,3,31)"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void reportsBadFormulas() throws UtilEvalError {
        try {
            eval("1+*2");
            fail("a malformed formula must not evaluate");
        } catch (UtilEvalError e) {
            assertTrue(e.getCause() instanceof RecognitionException);
        }
        try {
            calculator.parse("IF(1,2");
            fail("a malformed formula must not parse");
        } catch (RecognitionException e) {
            assertTrue(e.getMessage().contains("')' expected"));
        } catch (Exception e) {
            fail(e.toString());
        }
        assertSame(Primitive.ERROR_NAME, eval("NOSUCHFUNCTION(1)"));
        assertSame(Primitive.ERROR_VALUE, eval("1/0"));
        assertSame(Primitive.ERROR_VALUE, eval("\"a\"+1"));
    }

    @Test
    public void conditionScenesKeepTheirOwnBuilders() {
        assertNotEquals(RangeConditionScene.RANGE.getIndex(), DSConditionScene.ROW.getIndex());
        Condition<Integer> range = Conditions.get(RangeConditionScene.RANGE);
        Condition<Integer> rows = Conditions.get(DSConditionScene.ROW);
        assertTrue(range instanceof RangeCondition);
        assertSame(DSConditionScene.ROW, rows.getScene());
        range.setMetric(30001);
        assertTrue(range.interrupt());
        rows.setMetric(10);
        assertFalse(rows.interrupt());
    }
}
