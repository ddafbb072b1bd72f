package com.fr.function;

import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * Math functions evaluated from formula text.
 */
public class MathFunctionTest {

    private static Object eval(String formula) throws Exception {
        return Calculator.createCalculator().evalValue(formula);
    }

    private static double number(String formula) throws Exception {
        return ((Number) eval(formula)).doubleValue();
    }

    @Test
    public void sumsFlattenArraysAndSkipText() throws Exception {
        assertEquals(6, eval("SUM(1,{2,3})"));
        assertEquals(10, eval("SUM({1,{2,\"3\"}},\"x\",4)"));
        assertEquals(0.3, number("SUM(0.1,0.2)"), 0);
        assertSame(Primitive.ERROR_VALUE, eval("SUM(1,{2,1/0})"));
    }

    @Test
    public void roundsAndCutsLikeASpreadsheet() throws Exception {
        assertEquals(2.35, number("ROUND(2.345,2)"), 0);
        assertEquals(-3, eval("ROUND(-2.5)"));
        assertEquals(1200, eval("ROUND(1234,-2)"));
        assertEquals(-3, eval("INT(-2.5)"));
        assertEquals(-2.7, number("TRUNC(-2.78,1)"), 0);
        assertEquals(3, eval("CEILING(2.1)"));
        assertEquals(4.45, number("CEILING(4.42,0.05)"), 0);
        assertEquals(-4, eval("CEILING(-2.5,2)"));
        assertEquals(-2, eval("FLOOR(-2.5,2)"));
    }

    @Test
    public void modTakesTheDivisorsSign() throws Exception {
        assertEquals(2, eval("MOD(-7,3)"));
        assertEquals(-2, eval("MOD(7,-3)"));
        assertSame(Primitive.ERROR_VALUE, eval("MOD(1,0)"));
    }

    @Test
    public void powersExtremesAndCounts() throws Exception {
        assertEquals(1024, eval("POWER(2,10)"));
        assertEquals(0.5, number("POWER(2,-1)"), 0);
        assertEquals(5, eval("MAX({1,5,3},4)"));
        assertEquals(-3, eval("MIN(4,{1,-3})"));
        assertEquals(3, eval("COUNT(1,{2,\"\"},\"a\")"));
        assertEquals(3, eval("ABS(-3)"));
        assertEquals(3, eval("LOG(8,2)"));
        assertEquals(5, eval("LOG(59049,9)"));
        assertEquals(Math.PI / 4, number("ATAN2(1,1)"), 1e-15);
        assertSame(Primitive.ERROR_VALUE, eval("SQRT(-1)"));
    }

    @Test
    public void wrongArgumentCountIsAnError() throws Exception {
        assertSame(Primitive.ERROR_NAME, eval("ABS(1,2)"));
        assertSame(Primitive.ERROR_NAME, eval("MOD(1)"));
    }
}
