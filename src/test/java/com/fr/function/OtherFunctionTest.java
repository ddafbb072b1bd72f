package com.fr.function;

import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

/**
 * Logic and other functions evaluated from formula text.
 */
public class OtherFunctionTest {

    private static Object eval(String formula) throws Exception {
        return Calculator.createCalculator().evalValue(formula);
    }

    @Test
    public void testsForEmptyValues() throws Exception {
        assertEquals(true, eval("ISNULL(\"\")"));
        assertEquals(false, eval("ISNULL(0)"));
        assertEquals("x", eval("NVL(\"\",\"x\",\"y\")"));
    }

    @Test
    public void findsPositionsAndNegates() throws Exception {
        assertEquals(2, eval("INDEX(2,1,2,3)"));
        assertEquals(0, eval("INDEX(\"z\",\"a\",\"b\")"));
        assertEquals(false, eval("REVERSE(true)"));
        assertEquals(true, eval("REVERSE(1>2)"));
    }

    @Test
    public void makesRandomUuids() throws Exception {
        String uuid = (String) eval("UUID()");
        assertEquals(32, uuid.length());
        assertNotEquals(uuid, eval("UUID()"));
        assertEquals(8, ((String) eval("UUID(8)")).length());
    }

    @Test
    public void wrongArgumentCountIsAnError() throws Exception {
        assertSame(Primitive.ERROR_NAME, eval("ISNULL()"));
    }
}
