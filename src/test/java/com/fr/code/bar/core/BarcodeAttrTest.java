package com.fr.code.bar.core;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * BarcodeAttr survives a write to XML text and a read back.
 */
public class BarcodeAttrTest {

    @Test
    public void roundTripThroughXML() throws Exception {
        BarcodeAttr attr = new BarcodeAttr(BarcodeAttr.QRCODE);
        attr.setBarWidth(2.5);
        attr.setBarHeight(44);
        attr.setDrawingText(false);
        attr.setRCodeVersion(12);
        attr.setRCodeErrorCorrect(3);
        attr.setRcodeDrawPix(4);
        assertNotEquals(new BarcodeAttr(), attr);

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        attr.writeXML(writer);
        writer.close();

        BarcodeAttr read = XMLableReader.createXMLableReader(out.toString()).readXMLObject(new BarcodeAttr());
        assertEquals(attr, read);
    }
}
