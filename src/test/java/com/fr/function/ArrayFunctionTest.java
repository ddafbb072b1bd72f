package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * Array functions evaluated from formula text.
 */
public class ArrayFunctionTest {

    private static Object eval(String formula) throws Exception {
        return Calculator.createCalculator().evalValue(formula);
    }

    @Test
    public void buildsArrays() throws Exception {
        FArray array = (FArray) eval("ARRAY(1,{2,3},\"a\")");
        assertEquals(4, array.length());
        assertEquals("a", array.elementAt(3));
    }

    @Test
    public void looksUpAndJoins() throws Exception {
        assertEquals(2, eval("INARRAY(2,{1,2,3})"));
        assertEquals(0, eval("INARRAY(5,{1,2,3})"));
        assertEquals("b", eval("INDEXOFARRAY({\"a\",\"b\"},2)"));
        assertSame(Primitive.ERROR_VALUE, eval("INDEXOFARRAY({\"a\",\"b\"},3)"));
        assertEquals("1-2-3", eval("JOINARRAY({1,2,3},\"-\")"));
        assertEquals("1,2,3", eval("JOINARRAY(SPLIT(\"1,2,3\",\",\"))"));
    }

    @Test
    public void wrongArgumentCountIsAnError() throws Exception {
        assertSame(Primitive.ERROR_NAME, eval("INARRAY(1)"));
    }
}
