package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * Text functions evaluated from formula text.
 */
public class TextFunctionTest {

    private static Object eval(String formula) throws Exception {
        return Calculator.createCalculator().evalValue(formula);
    }

    @Test
    public void cutsText() throws Exception {
        assertEquals("ab", eval("LEFT(\"abc\",2)"));
        assertEquals("bc", eval("RIGHT(\"abc\",2)"));
        assertEquals("bcd", eval("MID(\"abcdef\",2,3)"));
        assertEquals(3, eval("LEN(\"abc\")"));
        assertEquals("a b", eval("TRIM(\"  a b \")"));
        assertEquals("ABC", eval("UPPER(\"abC\")"));
    }

    @Test
    public void findsAndReplaces() throws Exception {
        assertEquals(3, eval("FIND(\"c\",\"abcabc\")"));
        assertEquals(6, eval("FIND(\"c\",\"abcabc\",4)"));
        assertEquals(0, eval("FIND(\"C\",\"abc\")"));
        assertEquals("a+b+c", eval("REPLACE(\"a-b-c\",\"-\",\"+\")"));
        assertEquals("aXef", eval("REPLACE(\"abcdef\",2,3,\"X\")"));
    }

    @Test
    public void splitsIntoAnArray() throws Exception {
        FArray parts = (FArray) eval("SPLIT(\"a,,b\",\",\")");
        assertEquals(3, parts.length());
        assertEquals("", parts.elementAt(1));
        assertEquals("b", parts.elementAt(2));
    }

    @Test
    public void formatsNumbers() throws Exception {
        assertEquals("1,234.50", eval("FORMAT(1234.5,\"#,##0.00\")"));
        assertEquals("12.5%", eval("FORMAT(0.125,\"0.0%\")"));
        assertEquals("2024/01/31", eval("FORMAT(DATE(2024,1,31),\"yyyy/MM/dd\")"));
    }

    @Test
    public void wrongArgumentCountIsAnError() throws Exception {
        assertSame(Primitive.ERROR_NAME, eval("MID(\"abc\",1)"));
    }
}
