package com.fr.base;

import com.fr.general.FArray;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.Primitive;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BaseFormulaTest {

    @Test
    public void formulaReadsBackFromXml() {
        Formula formula = new Formula("=$p+SUM(A1:A3)");
        formula.setReserveInResult(true);
        formula.setReserveOnWriteOrAnaly(false);
        formula.setResult(6);

        String xml = GeneralXMLTools.writeXMLableAsString(formula);
        Formula read = (Formula) GeneralXMLTools.readStringAsXMLable(xml, new Formula());

        assertEquals(formula, read);
        assertEquals("=$p+SUM(A1:A3)", read.getContent());
        assertEquals("$p+SUM(A1:A3)", read.getPureContent());
        assertTrue(read.isReserveInResult());
        assertFalse(read.isReserveOnWriteOrAnaly());
        assertEquals(6, read.getResult());
    }

    @Test
    public void tokenizerReadsTheTypedValuesWritten() throws Exception {
        Object[] values = {5, 2.5, true, 7L, 1.5f, new BigDecimal("1.25"), new BigInteger("12345678901234567890"),
                "text", "two\nlines\r\n", new Date(1600000000000L), new FArray<Object>(new Object[]{1, "a"}),
                new Formula("=1+2"), Primitive.NULL};
        for (Object value : values) {
            StringWriter out = new StringWriter();
            XMLPrintWriter writer = XMLPrintWriter.create(out, false);
            GeneralXMLTools.writeObject(writer, value);
            writer.flush();
            Object read = GeneralXMLTools.readObject(XMLableReader.createXMLableReader(out.toString()));
            assertEquals(out.toString(), value, read);
        }
    }

    @Test
    public void dependenceNamesCellsAndParameters() {
        assertArrayEquals(new String[]{"A1", "p"}, BaseScriptUtils.getDependenceByFormula("A1+$p"));
        assertArrayEquals(new String[]{"A1", "B1", "A2", "B2", "q"},
                BaseScriptUtils.getDependenceByFormula("=SUM(A1:B2)*$q"));
        assertFalse(new Formula("=1+SEQ()").isStable());
        assertTrue(new Formula("=1+2").isStable());
    }
}
